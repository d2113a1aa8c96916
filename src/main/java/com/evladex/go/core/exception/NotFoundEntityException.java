/*
 * A NotFoundException for any record a request names that does not exist. It is made from text or
 * from a message key with arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * A record the request names does not exist.
 */
public class NotFoundEntityException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundEntityException(String message) {
		super(message);
	}

	public NotFoundEntityException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
