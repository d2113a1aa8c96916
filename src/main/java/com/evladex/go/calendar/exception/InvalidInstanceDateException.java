package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The event id names a date on which its repeating event has no instance; answered with 404.
 */
public class InvalidInstanceDateException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public InvalidInstanceDateException(String message) {
		super(message);
	}
}
