package com.evladex.go.board.exception;

import com.evladex.go.core.exception.AttachSizeException;

/**
 * A post's or comment's attachments exceed the allowed size; answered with 400.
 */
public class PostAttachSizeException extends AttachSizeException {

	private static final long serialVersionUID = 1L;

	public PostAttachSizeException(String message) {
		super(message);
	}
}
