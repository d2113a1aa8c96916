package com.evladex.go.mail.model.pub;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The outcome of a send through the public mail API: the Message-ID sent, or the send error.
 */
@Getter
@Setter
@NoArgsConstructor
public class MessageSendResultModel {

	private String messageId;

	private boolean sendError;

	private String errorMessage;
}
