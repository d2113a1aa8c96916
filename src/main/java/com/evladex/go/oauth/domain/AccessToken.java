package com.evladex.go.oauth.domain;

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
 * An access token the program issued, kept so that a request's token names its client and user.
 */
@Entity
@Table(name = "go_oauth_access_tokens")
@Getter
@Setter
@NoArgsConstructor
public class AccessToken {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true, length = 2000)
	private String token;

	@Column(nullable = false)
	private String clientId;

	/** Email of the user the token was issued for; empty for a client token. */
	private String username;

	/** Issued to the client itself (server API), not to a user. */
	private boolean clientToken;
}
