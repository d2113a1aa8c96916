package com.evladex.go.contact.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * An address book has a group of the name already.
 */
public class DuplicatedContactGroupNameException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedContactGroupNameException(String message) {
		super(message);
	}
}
