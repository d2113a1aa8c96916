/*
 * A BaseException for a create request whose target already exists. It is built from text or from
 * a message key with arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The thing to create exists already.
 */
public class DuplicatedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DuplicatedException(String message) {
		super(message);
	}

	public DuplicatedException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
