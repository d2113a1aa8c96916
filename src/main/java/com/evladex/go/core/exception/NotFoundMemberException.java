/*
 * A NotFoundException for a department membership that does not exist. It is made from a plain
 * message or from a message key and its arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The department membership does not exist.
 */
public class NotFoundMemberException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundMemberException(String message) {
		super(message);
	}

	public NotFoundMemberException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
