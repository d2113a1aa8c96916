package com.evladex.go.report.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A report does not fit the form of its folder.
 */
public class InvalidReportFormException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidReportFormException(String message) {
		super(message);
	}
}
