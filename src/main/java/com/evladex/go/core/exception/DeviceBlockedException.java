/*
 * A BaseException for a blocked login device. It takes a literal message or a message key with
 * arguments, and both are passed straight to the parent.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * Login from this device is blocked; answered with 423.
 */
public class DeviceBlockedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DeviceBlockedException(String message) {
		super(message);
	}

	public DeviceBlockedException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
