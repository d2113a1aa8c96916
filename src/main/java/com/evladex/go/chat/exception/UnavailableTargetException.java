package com.evladex.go.chat.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The room or the user named is not there (or not of the user's company).
 */
public class UnavailableTargetException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public UnavailableTargetException(String message) {
		super(message);
	}
}
