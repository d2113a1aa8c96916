package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * Login is locked, for example after too many failures; answered with 423.
 */
public class LoginLockedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public LoginLockedException(String message) {
		super(message);
	}

	public LoginLockedException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
