package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The user saved an approval line of that title already; answered with 400.
 */
public class DuplicatedApprLineTitleException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedApprLineTitleException(String message) {
		super(message);
	}
}
