package com.evladex.go.core.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * A time given as text is not in ISO 8601 form (e.g. 2024-05-01T09:00:00+09:00); answered with 400.
 */
public class InvalidIso8601Exception extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public InvalidIso8601Exception(String message) {
		super(message);
	}
}
