package com.evladex.go.common.exception;

/**
 * Base of the application's exceptions. An exception may carry an {@link ExceptionMessage}; the
 * API controllers then answer with its name and its resolved message, otherwise with the class
 * name and {@link #getMessage()}.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private ExceptionMessage exceptionMessage;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The key's name becomes the plain message, so code that only reads getMessage() still gets
	 * a meaningful value.
	 */
	public BaseException(ExceptionMessageKey key, Object... args) {
		super(key.getName());
		this.exceptionMessage = new ExceptionMessage(key, args);
	}

	public ExceptionMessage getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(ExceptionMessage exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
}
