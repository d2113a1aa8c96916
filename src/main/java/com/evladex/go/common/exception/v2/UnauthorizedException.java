package com.evladex.go.common.exception.v2;

/**
 * The caller is not allowed to do this; answered with 403.
 * The message, when given, is sent to the client; otherwise a localized default is used.
 * {@link #getCode()} goes to the response's "name" field.
 */
public class UnauthorizedException extends BaseException {

	private static final long serialVersionUID = 1L;

	private static final String CODE = "UNAUTHORIZED";

	public UnauthorizedException() {
		super();
	}

	public UnauthorizedException(String message) {
		super(message);
	}

	public String getCode() {
		return CODE;
	}
}
