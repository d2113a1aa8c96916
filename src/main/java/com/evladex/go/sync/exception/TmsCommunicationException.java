package com.evladex.go.sync.exception;

/**
 * The mail server did not take an account change; the error code is what a directory sync
 * client is answered.
 */
public class TmsCommunicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The mail server was not reached or refused the change. */
	public static final String MAIL_SERVER_FAILED = "ERROR_002";

	private final String errorCode;

	public TmsCommunicationException(String errorCode, Throwable cause) {
		super(errorCode, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
