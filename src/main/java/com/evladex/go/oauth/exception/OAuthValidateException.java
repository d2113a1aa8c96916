package com.evladex.go.oauth.exception;

import org.apache.oltu.oauth2.common.message.OAuthResponse;

/**
 * An authorization request failed a check; the OAuth error response says which.
 */
public class OAuthValidateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient OAuthResponse oAuthResponse;

	public OAuthValidateException(String message, OAuthResponse oAuthResponse) {
		super(message);
		this.oAuthResponse = oAuthResponse;
	}

	public OAuthResponse getOAuthResponse() {
		return oAuthResponse;
	}
}
