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
 * A user's mail address outside the company, where a forgotten password's temporary one is sent
 * once the user confirmed the address through the link mailed to it. One a user.
 */
@Entity
@Table(name = "go_user_external_emails")
@Getter
@Setter
@NoArgsConstructor
public class UserExternalEmail {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private Long userId;

	@Column(nullable = false)
	private String email;

	private boolean confirmed;

	/** SHA-256 (hex) of the key in the last confirmation link; null once confirmed. */
	private String authKeyHash;

	private Date authKeyExpiresAt;

	private Date updatedAt = new Date();
}
