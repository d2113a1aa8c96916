package com.evladex.go.core.exception;

import com.evladex.go.common.exception.NotFoundException;

/**
 * A file the request names is not (or not yet) on disk; answered with 404.
 */
public class NotFoundFileException extends NotFoundException {

	private static final long serialVersionUID = 1L;

	public NotFoundFileException(String message) {
		super(message);
	}
}
