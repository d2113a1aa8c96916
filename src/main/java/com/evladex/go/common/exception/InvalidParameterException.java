package com.evladex.go.common.exception;

/**
 * A request parameter has an invalid value; answered with 400.
 */
public class InvalidParameterException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException() {
	}

	public InvalidParameterException(String message) {
		super(message);
	}

	public InvalidParameterException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
