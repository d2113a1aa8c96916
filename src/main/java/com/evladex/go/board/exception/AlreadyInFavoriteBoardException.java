package com.evladex.go.board.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The board is among the user's favourites already.
 */
public class AlreadyInFavoriteBoardException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public AlreadyInFavoriteBoardException(String message) {
		super(message);
	}
}
