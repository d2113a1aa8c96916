/*
 * A BadRequestException raised when a user already belongs to a department. Callers give either a
 * ready message or a message key plus its arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The user already belongs to the department.
 */
public class AlreadyExistDeptMemberException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyExistDeptMemberException(String message) {
		super(message);
	}

	public AlreadyExistDeptMemberException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
