package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.evladex.go.core.domain.type.OTPMediaType;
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

	/** The id a client names the device by. */
	@Column(unique = true)
	private String deviceId;

	private String deviceName;

	/** The last 30 second time step whose code was accepted, so that a code passes only once. */
	private Long lastUsedStep;

	private Date createdAt = new Date();

	/** How the admin gets codes; null (a user's app) counts as APP. */
	@Enumerated(EnumType.STRING)
	private OTPMediaType mediaType;

	/** The verified address codes are mailed to. */
	private String authEmail;

	/** False when a system admin turned the OTP of this user off; null counts as on. */
	private Boolean used;

	public OTPMediaType getMediaTypeOrDefault() {
		return mediaType == null ? OTPMediaType.APP : mediaType;
	}

	public boolean isInUse() {
		return used == null || used;
	}

	/** An authenticator app took the key (registered with a device id). */
	public boolean isAppRegistered() {
		return deviceId != null;
	}
}
