/*
 * Every constructor passes its arguments on to BaseException, so a BadRequestException carries its
 * message and ExceptionMessage the same way the other subclasses do.
 */
package com.evladex.go.common.exception;

/**
 * The request is malformed or refers to invalid data; answered with 400.
 */
public class BadRequestException extends BaseException {

	private static final long serialVersionUID = 1L;

	public BadRequestException() {
	}

	public BadRequestException(String message) {
		super(message);
	}

	public BadRequestException(Throwable cause) {
		super(cause);
	}

	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public BadRequestException(ExceptionMessage exceptionMessage) {
		// With a null argument both the plain message and the ExceptionMessage stay null.
		super(exceptionMessage == null ? null : exceptionMessage.getName());
		setExceptionMessage(exceptionMessage);
	}

	public BadRequestException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
