/*
 * Each constructor defers to BaseException; the key form keeps an ExceptionMessage and uses the
 * key's name as getMessage().
 */
package com.evladex.go.common.exception;

/**
 * The requested resource does not exist; answered with 404.
 */
public class NotFoundException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundException() {
		super();
	}

	/**
	 * RuntimeException makes the cause's toString() the message.
	 */
	public NotFoundException(Throwable cause) {
		super(cause);
	}

	public NotFoundException(String message) {
		super(message);
	}

	public NotFoundException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
