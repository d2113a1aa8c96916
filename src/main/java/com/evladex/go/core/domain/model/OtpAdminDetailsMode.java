/*
 * Holds one admin's row in the OTP control: who he is and his company, then how OTP is set for
 * him; used starts true, so a row left unset shows OTP in use.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.type.OTPMediaType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An admin as the system admin's OTP control shows him.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpAdminDetailsMode {

	private Long userId;
	private Long companyId;
	private String companyName;
	private String name;
	private String loginId;
	private String email;
	private String adminType;
	private boolean registered;
	private OTPMediaType mediaType;
	private String authEmail;
	private boolean used = true;
	private boolean appRegistered;
	private String deviceName;
	private Date registeredAt;
}
