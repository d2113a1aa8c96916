package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A form or action copy template whose fields are not valid; answered with 400.
 */
public class ApprFormArgumentException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public ApprFormArgumentException(String message) {
		super(message);
	}
}
