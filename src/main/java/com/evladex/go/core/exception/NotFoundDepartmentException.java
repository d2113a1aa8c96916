/*
 * A NotFoundException for a department that is missing or deleted. Both constructors hand their
 * message, or their key and arguments, to the parent.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;

/**
 * The department does not exist or was deleted.
 */
public class NotFoundDepartmentException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundDepartmentException(String message) {
		super(message);
	}

	public NotFoundDepartmentException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
