package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * No event has the given id in the calendar; answered with 404.
 */
public class NotFoundEventException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundEventException(String message) {
		super(message);
	}
}
