package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The user subscribes to the board already.
 */
public class AlreadySubscribedException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadySubscribedException(String message) {
		super(message);
	}
}
