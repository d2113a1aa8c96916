/*
 * Unchecked exception that carries an ErrorCode and takes its message, so the status and body can
 * be read from getErrorCode().
 */
package com.evladex.go.openapi2.exception;

import com.evladex.go.openapi2.ErrorCode;

/**
 * An OpenAPI 2 request failed with an {@link ErrorCode}.
 */
public class OpenApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public OpenApiException(ErrorCode errorCode) {
		super(errorCode.getMessage());
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
