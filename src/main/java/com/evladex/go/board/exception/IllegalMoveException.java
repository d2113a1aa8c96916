package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * Posts may not be moved there (e.g. replies alone, or to the same board).
 */
public class IllegalMoveException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public IllegalMoveException(String message) {
		super(message);
	}
}
