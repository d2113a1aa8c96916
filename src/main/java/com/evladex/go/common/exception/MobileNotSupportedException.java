package com.evladex.go.common.exception;

/**
 * The requested page cannot be used from a mobile client.
 */
public class MobileNotSupportedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public MobileNotSupportedException(String message) {
		super(message);
	}
}
