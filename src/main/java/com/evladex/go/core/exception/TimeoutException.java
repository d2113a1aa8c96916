/*
 * A BaseException for a request that ran too long. It is created from a message or from a message
 * key plus arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The request took too long; answered with 408.
 */
public class TimeoutException extends BaseException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}

	public TimeoutException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
