package com.evladex.go.board.exception;

import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The user may not change the board's subscribers or owners.
 */
public class InvalidBoardOperatorException extends UnauthorizedException {

	private static final long serialVersionUID = 1L;

	public InvalidBoardOperatorException(String message) {
		super(message);
	}
}
