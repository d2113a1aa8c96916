package com.evladex.go.report.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The report form asked for does not exist.
 */
public class NotFoundReportFormException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundReportFormException(String message) {
		super(message);
	}
}
