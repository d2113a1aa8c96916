package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The user may not read or change the calendar; answered with 403.
 */
public class CalendarAuthorizationException extends UnauthorizedException {

	private static final long serialVersionUID = 1L;

	public CalendarAuthorizationException(String message) {
		super(message);
	}
}
