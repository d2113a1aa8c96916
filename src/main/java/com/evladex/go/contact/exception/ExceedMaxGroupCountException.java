package com.evladex.go.contact.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An address book would hold more groups than it may (ContactService.MAX_GROUP_COUNT).
 */
public class ExceedMaxGroupCountException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public ExceedMaxGroupCountException(String message) {
		super(message);
	}
}
