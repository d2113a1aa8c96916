package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's chat message settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatMessageConfigModel {

	/** Days messages are kept; 0 for ever. */
	private int keepDays;
	/** A sent message may be recalled. */
	private boolean recall;
	private int maxLength;
}
