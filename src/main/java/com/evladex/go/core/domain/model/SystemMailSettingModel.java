package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The mail server's sending limits as the user forms show them.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SystemMailSettingModel {

	/** The largest mail (MB) a signed-in user may send; null when the mail server sets none. */
	private String limitSendMailSize;
}
