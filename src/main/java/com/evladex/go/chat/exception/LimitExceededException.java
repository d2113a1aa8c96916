package com.evladex.go.chat.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A room would get more members than the company allows.
 */
public class LimitExceededException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public LimitExceededException(String message) {
		super(message);
	}
}
