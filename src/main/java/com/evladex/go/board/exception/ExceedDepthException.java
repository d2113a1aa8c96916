package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A reply would be deeper than replies may go.
 */
public class ExceedDepthException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public ExceedDepthException(String message) {
		super(message);
	}
}
