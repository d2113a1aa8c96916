package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The department data is not valid (a missing name, an unknown parent).
 */
public class InvalidDepartmentException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidDepartmentException(String message) {
		super(message);
	}

	public InvalidDepartmentException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
