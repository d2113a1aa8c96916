package com.evladex.go.sync.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * No account of the company has the employee number.
 */
public class UnavailableEmployeeNumberException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public UnavailableEmployeeNumberException() {
		super("no account with this employee number");
	}
}
