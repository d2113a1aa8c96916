package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An owner given for a board is no user or department of its company.
 */
public class InvalidMasterException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidMasterException(String message) {
		super(message);
	}
}
