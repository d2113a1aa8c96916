package com.evladex.go.openapi.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Response body of the OpenAPI (v1): a result code and a message.
 */
@Getter
@Setter
@NoArgsConstructor
public class Response {

	private String resultCode;

	private String message;
}
