package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An attachment has an extension that is not allowed; answered with 400.
 */
public class InvalidExtAttachedException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidExtAttachedException(String message) {
		super(message);
	}
}
