package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A circle message to send: its receivers, its text or file, and who sends it (the session user unless userSeq).
 */
@Getter
@Setter
@NoArgsConstructor
public class SendPubsubCircleMessageModel {

	private long[] targetSeq;

	private Long userSeq;

	private String message;

	private String resource;

	private String cryptAttachText;
}
