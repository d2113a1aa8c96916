package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The post is not in a state that allows the change.
 */
public class InvalidPostStatusException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidPostStatusException(String message) {
		super(message);
	}
}
