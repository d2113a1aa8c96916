/*
 * Wraps a single OTPMediaType so an admin's OTP delivery choice is sent or received as one object.
 */
package com.evladex.go.core.domain.model;

import com.evladex.go.core.domain.type.OTPMediaType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How an admin receives OTP codes.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpAuthTypeModel {

	private OTPMediaType mediaType;

	public OtpAuthTypeModel(OTPMediaType mediaType) {
		this.mediaType = mediaType;
	}
}
