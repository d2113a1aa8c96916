package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** What a send did: the message id, and whether sending or keeping the copy failed. */
@Getter
@Setter
public class MailMessageSendResultModel {

	private String messageId;
	private boolean sendError;
	private boolean saveError;
	private String errorMessage;
}
