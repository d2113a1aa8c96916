package com.evladex.go.openapi.model;

import com.evladex.go.openapi.ResultCode;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Response body of the OpenAPI: a result code, a message and, for reads, the data.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Response<T> {

	private String resultCode;

	private String message;

	private T data;

	public Response(ResultCode resultCode) {
		this.resultCode = resultCode.getResultCode();
		this.message = resultCode.getMessage();
	}
}
