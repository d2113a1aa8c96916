package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * The menu may not be the page users land on (it is off, or a link outside the site).
 */
public class DonotSetInitialMenuException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DonotSetInitialMenuException(String message) {
		super(message);
	}

	public DonotSetInitialMenuException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
