package com.evladex.go.contact.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * No header of an imported CSV file is a column of the layout chosen.
 */
public class NoMatchingColumnException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public NoMatchingColumnException(String message) {
		super(message);
	}
}
