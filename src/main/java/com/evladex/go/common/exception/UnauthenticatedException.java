package com.evladex.go.common.exception;

/**
 * The request carries no valid authentication; answered with 401.
 */
public class UnauthenticatedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public UnauthenticatedException(String message) {
		super(message);
	}

	public UnauthenticatedException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
