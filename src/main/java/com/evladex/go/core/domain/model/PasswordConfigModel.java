package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's password policy.
 */
@Getter
@Setter
@NoArgsConstructor
public class PasswordConfigModel {

	private int minLength;
	private int maxLength;
	/** Days a password lasts; 0 for ever. */
	private int expireDays;
	/** An expired password must be changed before going on. */
	private boolean forceChangeOnExpire;
	/** The length rule is checked. */
	private boolean lengthValidation;
	/** A password may not hold the login id or the name. */
	private boolean includeValidation;

	/** The password a user gets when the admin resets his; empty for a generated one. Never sent out. */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String resetPassword;
}
