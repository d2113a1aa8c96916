package com.evladex.go.report.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The report folder asked for does not exist.
 */
public class NotFoundReportFolderException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundReportFolderException(String message) {
		super(message);
	}
}
