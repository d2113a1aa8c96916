package com.evladex.go.common.exception.v2;

/**
 * An unexpected server-side failure; answered with 500.
 * The message, when given, is sent to the client; otherwise a localized default is used.
 * {@link #getCode()} goes to the response's "name" field.
 */
public class UnexpectedException extends BaseException {

	private static final long serialVersionUID = 1L;

	private static final String CODE = "UNEXPECTED";

	public UnexpectedException() {
		super();
	}

	public UnexpectedException(String message) {
		super(message);
	}

	public String getCode() {
		return CODE;
	}
}
