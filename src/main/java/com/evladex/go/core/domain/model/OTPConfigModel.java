package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's OTP settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class OTPConfigModel {

	/** Users sign in with an OTP code. */
	private boolean otpUse;
	/** Admins sign in to the admin side with an OTP code. */
	private boolean adminOtpUse;
}
