package com.evladex.go.sync.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The e-mail id is taken (by an account, an alias or the mail server).
 */
public class DuplicatedEmailIdException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedEmailIdException() {
		super("e-mail id in use");
	}
}
