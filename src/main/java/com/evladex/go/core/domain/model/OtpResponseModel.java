package com.evladex.go.core.domain.model;

import org.springframework.http.HttpStatus;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The result of an OTP change: success (HTTP status OK) or the reason it was refused.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpResponseModel {

	@JsonIgnore
	private HttpStatus httpStatus = HttpStatus.OK;
	private boolean success;
	private String message;

	public OtpResponseModel(HttpStatus httpStatus, String message) {
		this.httpStatus = httpStatus;
		this.success = httpStatus == HttpStatus.OK;
		this.message = message;
	}
}
