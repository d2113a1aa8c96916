package com.evladex.go.openapi2;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Error body of an OpenAPI 2 request: the error code's name, its HTTP status and a message.
 */
@Getter
@Setter
@NoArgsConstructor
public class ErrorResponse {

	private String code;

	private int status;

	private String message;

	public ErrorResponse(ErrorCode errorCode) {
		this.code = errorCode.name();
		this.status = errorCode.getHttpStatus().value();
		this.message = errorCode.getMessage();
	}
}
