package com.evladex.go.oauth.model;

import javax.servlet.http.HttpServletResponse;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What an authorization request leads to: a redirect back to the client with a code
 * ("redirect:" and the client's address), or the view the user signs in on for the client.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuthAuthorizeResult {

	private boolean redirect;

	private String returnUrl;

	private String clientName;

	/** The answer carries a code or a sign-in form: no cache may keep it (RFC 6749 5.1). */
	public void writeResponseInfo(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
	}
}
