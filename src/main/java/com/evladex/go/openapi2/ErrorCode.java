/*
 * Lists the OpenAPI 2 failures, each with a message and HTTP status; OpenApiException carries one,
 * and ErrorResponse turns it into a body whose code is the constant's name().
 */
package com.evladex.go.openapi2;

import org.springframework.http.HttpStatus;

/**
 * Error codes of the OpenAPI 2 requests, each with its message and HTTP status.
 */
public enum ErrorCode {

	BAD_REQUEST("The request is not valid.", HttpStatus.BAD_REQUEST),
	/**
	 * Three codes share 401, so a client tells them apart by the code name in the error body.
	 */
	INVALID_CLIENT("The client is unknown or sent no access token.", HttpStatus.UNAUTHORIZED),
	INVALID_TOKEN("The access token is not valid.", HttpStatus.UNAUTHORIZED),
	EXPIRED_TOKEN("The access token has expired.", HttpStatus.UNAUTHORIZED),
	PERMISSION_DENIED("The client or user is not allowed to use this API.", HttpStatus.FORBIDDEN),
	SERVER_ERROR("The server failed to process the request.", HttpStatus.INTERNAL_SERVER_ERROR);

	private final String message;
	private final HttpStatus httpStatus;

	private ErrorCode(String message, HttpStatus httpStatus) {
		this.message = message;
		this.httpStatus = httpStatus;
	}

	public String getMessage() {
		return message;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}
}
