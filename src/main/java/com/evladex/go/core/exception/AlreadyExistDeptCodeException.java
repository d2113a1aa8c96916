/*
 * A BadRequestException for a department code that is already taken. It is built either from a
 * literal message or from a message key with its format arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * Another department of the company has the code.
 */
public class AlreadyExistDeptCodeException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyExistDeptCodeException(String message) {
		super(message);
	}

	public AlreadyExistDeptCodeException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
