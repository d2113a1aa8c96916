package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The sign-in and sign-out settings a login page needs.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SystemLoginoutConfigModel {

	private boolean useCaptcha;
	private int loginFailLimit;
	private boolean passwordSearch;
	private String logoutUrl;
}
