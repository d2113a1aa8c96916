package com.evladex.go.common.exception.v2;

/**
 * The request carries no valid authentication; answered with 401.
 * The message, when given, is sent to the client; otherwise a localized default is used.
 * {@link #getCode()} goes to the response's "name" field.
 */
public class UnauthenticatedException extends BaseException {

	private static final long serialVersionUID = 1L;

	private static final String CODE = "UNAUTHENTICATED";

	public UnauthenticatedException() {
		super();
	}

	public UnauthenticatedException(String message) {
		super(message);
	}

	public String getCode() {
		return CODE;
	}
}
