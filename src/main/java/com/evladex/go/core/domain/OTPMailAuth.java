package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The mail address an admin proves for OTP: the code mailed to it (kept hashed) until it is
 * verified or expires. One a user.
 */
@Entity
@Table(name = "go_otp_mail_auths")
@Getter
@Setter
@NoArgsConstructor
public class OTPMailAuth {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private Long userId;

	private String email;

	/** SHA-256 (hex) of the mailed code with the user id. */
	private String codeHash;

	private Date expiresAt;

	private int failCount;

	private boolean verified;

	private Date createdAt = new Date();
}
