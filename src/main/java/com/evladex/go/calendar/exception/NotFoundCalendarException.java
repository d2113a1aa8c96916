package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * No calendar (or holiday) has the given id; answered with 404.
 */
public class NotFoundCalendarException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundCalendarException(String message) {
		super(message);
	}
}
