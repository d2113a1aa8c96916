package com.evladex.go.contact.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An address book would hold more contacts than it may (ContactService.MAX_CONTACT_COUNT).
 */
public class ExceedMaxContactCountException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public ExceedMaxContactCountException(String message) {
		super(message);
	}
}
