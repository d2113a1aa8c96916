package com.evladex.go.common.exception.v2;

/**
 * The requested resource does not exist; answered with 404.
 * The message, when given, is sent to the client; otherwise a localized default is used.
 * {@link #getCode()} goes to the response's "name" field.
 */
public class NotFoundException extends BaseException {

	private static final long serialVersionUID = 1L;

	private static final String CODE = "NOT_FOUND";

	public NotFoundException() {
		super();
	}

	public NotFoundException(String message) {
		super(message);
	}

	/** The cause's message is the message. */
	public NotFoundException(Throwable cause) {
		super(cause.getMessage());
		initCause(cause);
	}

	public String getCode() {
		return CODE;
	}
}
