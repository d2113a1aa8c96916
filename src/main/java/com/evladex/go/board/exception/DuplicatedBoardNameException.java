package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * Another board of the same tree has the name.
 */
public class DuplicatedBoardNameException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedBoardNameException(String message) {
		super(message);
	}
}
