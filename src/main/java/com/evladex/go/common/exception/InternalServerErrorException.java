package com.evladex.go.common.exception;

/**
 * The server failed to do what was asked (for example reading or writing a file); answered with
 * 500.
 */
public class InternalServerErrorException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InternalServerErrorException() {
		super();
	}

	public InternalServerErrorException(String message) {
		super(message);
	}

	public InternalServerErrorException(Throwable cause) {
		super(cause);
	}

	public InternalServerErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * A Throwable among the arguments also becomes the cause, so its stack trace is logged.
	 */
	public InternalServerErrorException(ExceptionMessageKey key, Object... args) {
		super(key, args);
		for (Object arg : args) {
			if (arg instanceof Throwable) {
				initCause((Throwable) arg);
				break;
			}
		}
	}
}
