package com.evladex.go.common.exception;

import org.springframework.http.HttpStatus;

/**
 * An exception that names its HTTP status through an {@link ExceptionType} and carries a ready
 * message, answered as is by ApiController.
 */
public class GoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ExceptionType exceptionType;
	private final String exceptionMessage;

	public GoException(ExceptionType exceptionType, String exceptionMessage) {
		super(exceptionMessage);
		this.exceptionType = exceptionType;
		this.exceptionMessage = exceptionMessage;
	}

	public ExceptionType getExceptionType() {
		return exceptionType;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	/**
	 * Kinds of failure with the HTTP status each is answered with.
	 */
	public enum ExceptionType {
		BAD_REQUEST(HttpStatus.BAD_REQUEST),
		UNAUTHORIZED(HttpStatus.UNAUTHORIZED),
		FORBIDDEN(HttpStatus.FORBIDDEN),
		NOT_FOUND(HttpStatus.NOT_FOUND),
		INTERNAL_SERVER_ERROR(HttpStatus.INTERNAL_SERVER_ERROR);

		private final HttpStatus httpStatus;

		private ExceptionType(HttpStatus httpStatus) {
			this.httpStatus = httpStatus;
		}

		public HttpStatus getHttpStatus() {
			return httpStatus;
		}
	}
}
