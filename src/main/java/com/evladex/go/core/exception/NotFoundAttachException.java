package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BaseException;

/**
 * The attachment asked for has no row.
 */
public class NotFoundAttachException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundAttachException(String message) {
		super(message);
	}
}
