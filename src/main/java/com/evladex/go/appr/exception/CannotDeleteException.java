package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A folder that still holds documents is not deleted; answered with 400.
 */
public class CannotDeleteException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public CannotDeleteException(String message) {
		super(message);
	}
}
