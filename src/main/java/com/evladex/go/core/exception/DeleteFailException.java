package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The thing cannot be deleted (a root department, a code in use).
 */
public class DeleteFailException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DeleteFailException(String message) {
		super(message);
	}

	public DeleteFailException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
