package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An approval line longer than the company allows; answered with 400.
 */
public class TooMuchActivitiesException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public TooMuchActivitiesException(String message) {
		super(message);
	}
}
