package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The user has no turn on the document's line (the act is out of turn); answered with 400.
 */
public class InvalidActivityException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidActivityException(String message) {
		super(message);
	}
}
