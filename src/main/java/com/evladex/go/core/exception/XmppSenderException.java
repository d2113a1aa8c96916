package com.evladex.go.core.exception;

/**
 * The messenger (XMPP) did not take a push to a user.
 */
public class XmppSenderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XmppSenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
