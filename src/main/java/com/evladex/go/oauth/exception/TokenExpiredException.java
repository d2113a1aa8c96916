/*
 * Unchecked, so token checks can throw it without declaring it; it keeps expiry apart from invalid
 * tokens.
 */
package com.evladex.go.oauth.exception;

/**
 * The token verified but has expired.
 */
public class TokenExpiredException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TokenExpiredException(String message) {
		super(message);
	}

	public TokenExpiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
