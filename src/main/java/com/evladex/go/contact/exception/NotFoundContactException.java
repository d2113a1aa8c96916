package com.evladex.go.contact.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The contact asked for does not exist or is not the user's to read.
 */
public class NotFoundContactException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundContactException(String message) {
		super(message);
	}
}
