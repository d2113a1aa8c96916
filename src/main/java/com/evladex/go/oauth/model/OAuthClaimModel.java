package com.evladex.go.oauth.model;

import com.evladex.go.common.util.StringUtil;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The claims of a verified token: the client it was issued to and, for a user token, the user's
 * email.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuthClaimModel {

	private String clientId;

	private String email;

	/** The browser (its "browser_id" cookie) a sign-out comes from. */
	private String targetId;

	public boolean isUserClaim() {
		return StringUtil.isNotEmpty(email);
	}
}
