package com.evladex.go.mail.exception;

import com.evladex.go.common.exception.BaseException;

/** The mail server did not do what was asked (not reached, refused, or the message is broken). */
public class MailMessageProcessException extends BaseException {

	private static final long serialVersionUID = 1L;

	public MailMessageProcessException(String message) {
		super(message);
	}

	public MailMessageProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
