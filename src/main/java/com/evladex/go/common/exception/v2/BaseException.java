package com.evladex.go.common.exception.v2;

/**
 * The common type of the v2 exceptions: each carries a message for the client (or none, for a
 * localized default) and a code for the response's "name" field.
 */
public abstract class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	protected BaseException() {
		super();
	}

	protected BaseException(String message) {
		super(message);
	}

	public abstract String getCode();
}
