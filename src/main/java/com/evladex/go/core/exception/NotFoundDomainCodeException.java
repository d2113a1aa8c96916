package com.evladex.go.core.exception;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The position, grade, duty or user group does not exist in the company.
 */
public class NotFoundDomainCodeException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundDomainCodeException(String message) {
		super(message);
	}

	public NotFoundDomainCodeException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
