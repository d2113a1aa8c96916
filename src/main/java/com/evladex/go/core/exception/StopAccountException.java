package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The account is stopped, so it cannot take part in this.
 */
public class StopAccountException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public StopAccountException(String message) {
		super(message);
	}

	public StopAccountException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
