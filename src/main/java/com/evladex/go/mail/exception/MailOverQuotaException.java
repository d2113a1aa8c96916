package com.evladex.go.mail.exception;

import com.evladex.go.common.exception.BaseException;

/** The mailbox has no room left for the message. */
public class MailOverQuotaException extends BaseException {

	private static final long serialVersionUID = 1L;

	public MailOverQuotaException(String message) {
		super(message);
	}
}
