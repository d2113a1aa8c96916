package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An argument names something that does not fit the request (for example a category of another
 * todo); answered with 400.
 */
public class InvalidArgumentException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(String message) {
		super(message);
	}
}
