package com.evladex.go.report.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The report series asked for does not exist.
 */
public class NotFoundReportSeriesException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundReportSeriesException(String message) {
		super(message);
	}
}
