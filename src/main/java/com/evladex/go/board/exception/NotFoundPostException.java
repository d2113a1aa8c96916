package com.evladex.go.board.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * No post has the id (in the board given).
 */
public class NotFoundPostException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundPostException(String message) {
		super(message);
	}
}
