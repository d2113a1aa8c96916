package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The OTP key a user registered in an authenticator app (TOTP, RFC 6238). One a user.
 */
@Entity
@Table(name = "go_otp_devices")
@Getter
@Setter
@NoArgsConstructor
public class OTPDevice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private Long userId;

	/** The shared secret, Base32 (RFC 4648) as authenticator apps take it. */
	@JsonIgnore
	@Column(nullable = false)
	private String secretKey;

	/** The last 30 second time step whose code was accepted, so that a code passes only once. */
	private Long lastUsedStep;

	private Date createdAt = new Date();
}
