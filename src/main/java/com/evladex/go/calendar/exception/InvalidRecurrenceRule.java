package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The repeat rule is no valid iCalendar RRULE; answered with 400.
 */
public class InvalidRecurrenceRule extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidRecurrenceRule(String message) {
		super(message);
	}
}
