package com.evladex.go.core.domain.model;

import java.util.Date;

import org.springframework.http.HttpStatus;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The result of sending an OTP related mail: where it went and until when its code or link holds.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpMailAuthResponseModel {

	@JsonIgnore
	private HttpStatus httpStatus = HttpStatus.OK;
	private String email;
	private Date expiresAt;
	private String message;

	public OtpMailAuthResponseModel(HttpStatus httpStatus, String email, Date expiresAt, String message) {
		this.httpStatus = httpStatus;
		this.email = email;
		this.expiresAt = expiresAt;
		this.message = message;
	}
}
