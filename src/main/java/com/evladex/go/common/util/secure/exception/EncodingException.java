package com.evladex.go.common.util.secure.exception;

/**
 * A value (e.g. a password) could not be encoded.
 */
public class EncodingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EncodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
