package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * A move to a position or order that does not fit the items being ordered; answered with 400.
 */
public class InvalidMoveSequenceException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidMoveSequenceException(String message) {
		super(message);
	}

	public InvalidMoveSequenceException(Throwable cause) {
		super(ExceptionMessageKey.INVALID_MOVE_SEQUENCE);
		initCause(cause);
	}
}
