/*
 * Carries the single OTP code a client submits, as a string.
 */
package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class OTPRequest {

	private String otp;
}
