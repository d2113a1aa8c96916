package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The form or form folder is not of the user's company; answered with 403.
 */
public class ApprFormAuthException extends UnauthorizedException {

	private static final long serialVersionUID = 1L;

	public ApprFormAuthException(String message) {
		super(message);
	}
}
