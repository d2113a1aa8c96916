package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A post or comment carries more attachments than allowed; answered with 400.
 */
public class PostAttachCountException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public PostAttachCountException(String message) {
		super(message);
	}
}
