package com.evladex.go.appr.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The document's state does not allow the act; answered with 400.
 */
public class DocumentStatusException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public DocumentStatusException(String message) {
		super(message);
	}
}
