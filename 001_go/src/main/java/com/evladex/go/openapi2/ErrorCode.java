package com.evladex.go.openapi2;

/**
 * Error codes of the OpenAPI 2 requests, each with its message.
 */
public enum ErrorCode {

	BAD_REQUEST("The request is not valid."),
	INVALID_CLIENT("The client is unknown or sent no access token."),
	INVALID_TOKEN("The access token is not valid."),
	EXPIRED_TOKEN("The access token has expired."),
	PERMISSION_DENIED("The client or user is not allowed to use this API.");

	private final String message;

	private ErrorCode(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
