package com.evladex.go.mail.exception;

import com.evladex.go.common.exception.BaseException;

/** No mail account answers to the address. */
public class MailUserException extends BaseException {

	private static final long serialVersionUID = 1L;

	public MailUserException(String message) {
		super(message);
	}
}
