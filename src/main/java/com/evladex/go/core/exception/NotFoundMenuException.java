package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * No menu of the company has the given id.
 */
public class NotFoundMenuException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundMenuException(String message) {
		super(message);
	}

	public NotFoundMenuException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
