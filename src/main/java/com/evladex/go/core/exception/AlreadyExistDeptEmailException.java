package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * Another department of the company already has the mail address (or the code).
 */
public class AlreadyExistDeptEmailException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyExistDeptEmailException(String message) {
		super(message);
	}

	public AlreadyExistDeptEmailException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
