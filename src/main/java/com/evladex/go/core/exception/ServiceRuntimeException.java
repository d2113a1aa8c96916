package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;

/**
 * A service could not do its work for a reason of its own (a setting missing or broken, a
 * partner's answer not understood).
 */
public class ServiceRuntimeException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServiceRuntimeException(String message) {
		super(message);
	}

	public ServiceRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
