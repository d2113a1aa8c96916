/*
 * A BaseException for a company id that matches no company. It is built from a plain message or
 * from a message key with arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * No company has the given id.
 */
public class NotFoundCompanyException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundCompanyException(String message) {
		super(message);
	}

	public NotFoundCompanyException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
