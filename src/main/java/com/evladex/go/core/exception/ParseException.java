package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A value given as text (a date, a sort order) cannot be read; answered with 400.
 */
public class ParseException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
