package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The target board shows posts another way (classic or stream) than the source.
 */
public class PostTypeException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public PostTypeException(String message) {
		super(message);
	}
}
