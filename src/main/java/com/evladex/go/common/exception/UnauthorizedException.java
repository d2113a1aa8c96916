package com.evladex.go.common.exception;

/**
 * The user is authenticated but not allowed to do this; answered with 403.
 */
public class UnauthorizedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException() {
		super();
	}

	public UnauthorizedException(String message) {
		super(message);
	}

	public UnauthorizedException(Throwable cause) {
		super(cause);
	}

	public UnauthorizedException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnauthorizedException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
