package com.evladex.go.calendar.exception;

import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The user may not change the follow link (it is not of his calendar or not his own); answered with 403.
 */
public class CalendarLinkAuthorizationException extends UnauthorizedException {

	private static final long serialVersionUID = 1L;

	public CalendarLinkAuthorizationException(String message) {
		super(message);
	}
}
