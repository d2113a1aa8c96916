package com.evladex.go.contact.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * The contact group asked for does not exist or is not the user's to read.
 */
public class NotFoundContactGroupException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundContactGroupException(String message) {
		super(message);
	}
}
