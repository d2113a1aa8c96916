/*
 * The error for an oversized attachment. It extends BaseException directly rather than
 * BadRequestException and is created from a plain message or a message key with arguments.
 */
package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * An attachment exceeds the allowed size; answered with 400.
 */
public class AttachSizeException extends BaseException {

	private static final long serialVersionUID = 1L;

	public AttachSizeException(String message) {
		super(message);
	}

	public AttachSizeException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
