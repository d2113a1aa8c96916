package com.evladex.go.dashboard.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A gadget or gadget spec request (or spec file) holds data that does not fit.
 */
public class InvalidDataException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message) {
		super(message);
	}
}
