package com.evladex.go.common.exception;

/**
 * The same request is already being processed; answered with 400.
 */
public class DuplicateRequestException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DuplicateRequestException(String message) {
		super(message);
	}
}
