package com.evladex.go.sync.exception;

/**
 * A linked system (the mail server, the messenger) failed while an account was synced; the
 * cause tells which.
 */
public class FailureInterworkingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FailureInterworkingException(Throwable cause) {
		super(cause);
	}
}
