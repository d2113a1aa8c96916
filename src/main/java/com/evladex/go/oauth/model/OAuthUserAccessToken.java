/*
 * Token response for a client; the first three fields use OAuth's snake_case JSON names, while
 * email keeps its field name.
 */
package com.evladex.go.oauth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user token issued to a client for one of its users.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuthUserAccessToken {

	@JsonProperty("access_token")
	private String accessToken;

	/**
	 * Defaults to Bearer; the constructor never changes it.
	 */
	@JsonProperty("token_type")
	private String tokenType = "Bearer";

	@JsonProperty("expires_in")
	private long expiresIn;

	private String email;

	public OAuthUserAccessToken(String accessToken, long expiresIn, String email) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.email = email;
	}
}
