/*
 * Maps each OpenAPI (v1) result to the code string, message and HTTP status of a response;
 * Response copies the code and message into its body, and the status is read apart through
 * getHttpStatus.
 */
package com.evladex.go.openapi;

import org.springframework.http.HttpStatus;

/**
 * Result codes of the OpenAPI (v1) responses, each with its message and HTTP status.
 */
public enum ResultCode {

	/**
	 * Both token failures answer 401, so only the result code tells an expired token from a
	 * missing or invalid one.
	 */
	UNAUTHENTICATED("UNAUTHENTICATED", "Authentication is required: the access token is missing or invalid.", HttpStatus.UNAUTHORIZED),
	EXPIRED_DATE("EXPIRED_DATE", "The access token has expired.", HttpStatus.UNAUTHORIZED),
	BAD_REQUEST("BAD_REQUEST", "The request is not valid.", HttpStatus.BAD_REQUEST),
	INVALID_ARGUMENT("INVALID_ARGUMENT", "An argument of the request is not valid.", HttpStatus.BAD_REQUEST),
	PERMISSION_DENIED("PERMISSION_DENIED", "The request is not allowed.", HttpStatus.FORBIDDEN),
	SERVER_ERROR("SERVER_ERROR", "An internal error occurred.", HttpStatus.INTERNAL_SERVER_ERROR);

	/**
	 * For each of the six constants this holds the same text as the constant's name.
	 */
	private final String resultCode;
	private final String message;
	private final HttpStatus httpStatus;

	private ResultCode(String resultCode, String message, HttpStatus httpStatus) {
		this.resultCode = resultCode;
		this.message = message;
		this.httpStatus = httpStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}
}
