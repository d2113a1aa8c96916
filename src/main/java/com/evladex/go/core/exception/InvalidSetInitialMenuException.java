package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * A menu with submenus may not be the page users land on.
 */
public class InvalidSetInitialMenuException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InvalidSetInitialMenuException(String message) {
		super(message);
	}

	public InvalidSetInitialMenuException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
