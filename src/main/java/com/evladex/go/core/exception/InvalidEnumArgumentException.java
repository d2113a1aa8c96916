package com.evladex.go.core.exception;

import com.evladex.go.common.exception.InvalidParameterException;

/**
 * A value does not match any constant of the enum it should be converted to.
 */
public class InvalidEnumArgumentException extends InvalidParameterException {

	private static final long serialVersionUID = 1L;

	public InvalidEnumArgumentException() {
		super("No enum constant matches the given value.");
	}
}
