package com.evladex.go.dashboard.exception;

import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The dashboard is not the user's to change.
 */
public class DashboardAuthorizationException extends UnauthorizedException {

	private static final long serialVersionUID = 1L;

	public DashboardAuthorizationException(String message) {
		super(message);
	}
}
