package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The recurChangeType is none of all, after and instance, or needs an instance of a repeating event; answered with 400.
 */
public class InvalidRecurChangeTypeException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidRecurChangeTypeException(String message) {
		super(message);
	}
}
