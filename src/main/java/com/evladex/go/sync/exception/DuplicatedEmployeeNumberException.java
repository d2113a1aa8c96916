package com.evladex.go.sync.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * Another account of the company has the employee number.
 */
public class DuplicatedEmployeeNumberException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicatedEmployeeNumberException() {
		super("employee number in use");
	}
}
