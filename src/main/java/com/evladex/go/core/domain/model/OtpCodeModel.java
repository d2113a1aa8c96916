package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An OTP code a user typed, and whether it was accepted.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpCodeModel {

	/** The six digits the authenticator app shows. */
	private String userCode;

	private boolean valid;
}
