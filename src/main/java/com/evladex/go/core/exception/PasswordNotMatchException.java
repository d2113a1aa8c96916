package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The password given as the user's current one is not it; answered with 400.
 */
public class PasswordNotMatchException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public PasswordNotMatchException() {
		super(ExceptionMessageKey.PWD_NOT_MATCH);
	}
}
