package com.evladex.go.common.exception.v2;

/**
 * An argument of the request is invalid; answered with 400.
 * The message, when given, is sent to the client; otherwise a localized default is used.
 * {@link #getCode()} goes to the response's "name" field.
 */
public class InvalidArgumentException extends BaseException {

	private static final long serialVersionUID = 1L;

	private static final String CODE = "INVALID_ARGUMENT";

	public InvalidArgumentException() {
		super();
	}

	public InvalidArgumentException(String message) {
		super(message);
	}

	public String getCode() {
		return CODE;
	}
}
