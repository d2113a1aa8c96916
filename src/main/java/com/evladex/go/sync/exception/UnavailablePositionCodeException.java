package com.evladex.go.sync.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The company has no POSITION code of that code.
 */
public class UnavailablePositionCodeException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public UnavailablePositionCodeException() {
		super("no such position code");
	}
}
