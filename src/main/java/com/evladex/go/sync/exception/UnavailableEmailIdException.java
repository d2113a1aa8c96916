package com.evladex.go.sync.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * No account of the company has the e-mail id.
 */
public class UnavailableEmailIdException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public UnavailableEmailIdException() {
		super("no account with this e-mail id");
	}
}
