package com.evladex.go.dashboard.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The dashboard asked for does not exist.
 */
public class NotFoundDashboardException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundDashboardException(String message) {
		super(message);
	}
}
