package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The user saved a receiver group of that title already; answered with 400.
 */
public class DuplicatedDocSubcriberGroupTitleException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedDocSubcriberGroupTitleException(String message) {
		super(message);
	}
}
