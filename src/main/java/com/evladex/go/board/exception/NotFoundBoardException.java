/*
 * Signals a missing board, built from a ready message or from a message key and its arguments,
 * each passed unchanged to NotFoundException.
 */
package com.evladex.go.board.exception;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;

/**
 * No board (not deleted) has the id.
 */
public class NotFoundBoardException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundBoardException(String message) {
		super(message);
	}

	public NotFoundBoardException(ExceptionMessageKey key, Object... args) {
		super(key, args);
	}
}
