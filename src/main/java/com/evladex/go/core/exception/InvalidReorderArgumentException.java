package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A new order does not list exactly the ids being ordered; answered with 400.
 */
public class InvalidReorderArgumentException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidReorderArgumentException(String message) {
		super(message);
	}
}
