package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's chat attachment settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatAttachConfigModel {

	private boolean attachUse;
	/** Largest attachment, in MB. */
	private int attachMaxSize;
	/** Days attachments are kept; 0 for ever. */
	private int keepDays;
}
