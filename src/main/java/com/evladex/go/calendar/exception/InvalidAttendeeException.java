package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An attendee of the event is no active user of the calendar's company; answered with 400.
 */
public class InvalidAttendeeException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidAttendeeException(String message) {
		super(message);
	}
}
