package com.evladex.go.report.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The report asked for does not exist.
 */
public class NotFoundReportException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundReportException(String message) {
		super(message);
	}
}
