package com.evladex.go.oauth.domain;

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
 * A code the authorization endpoint gave a client for a signed-in user; the client trades it once,
 * before it expires, for a user token.
 */
@Entity
@Table(name = "go_oauth_authorization_codes")
@Getter
@Setter
@NoArgsConstructor
public class AuthorizationCode {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private String code;

	@Column(nullable = false)
	private String clientId;

	@Column(nullable = false)
	private String email;

	@Column(length = 1000)
	private String redirectUri;

	@Column(nullable = false)
	private Date expiresAt;
}
