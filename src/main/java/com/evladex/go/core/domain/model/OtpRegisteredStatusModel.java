package com.evladex.go.core.domain.model;

import com.evladex.go.core.domain.type.OTPMediaType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An admin's own OTP state: whether OTP applies, and what is registered.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpRegisteredStatusModel {

	/** Admin OTP is on for the system. */
	private boolean serviceOn;
	/** A system admin turned this admin's OTP off. */
	private boolean whitelisted;
	/** A key is registered. */
	private boolean registered;
	private OTPMediaType mediaType;
	private String authEmail;
	/** The mail address is proven. */
	private boolean mailVerified;
	/** An authenticator app took the key. */
	private boolean appRegistered;
}
