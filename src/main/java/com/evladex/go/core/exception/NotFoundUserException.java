package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * No user has the given id (or the user was deleted).
 */
public class NotFoundUserException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundUserException(String message) {
		super(message);
	}

	public NotFoundUserException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
