package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The user may not read or change the event; answered with 403.
 */
public class EventAuthorizationException extends UnauthorizedException {

	private static final long serialVersionUID = 1L;

	public EventAuthorizationException(String message) {
		super(message);
	}
}
