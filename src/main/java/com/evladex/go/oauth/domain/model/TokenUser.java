package com.evladex.go.oauth.domain.model;

import com.evladex.go.core.domain.User;

import lombok.Getter;

/**
 * The user an OpenAPI 2 user token was issued for.
 */
@Getter
public class TokenUser {

	private final Long id;

	private final Long companyId;

	public TokenUser(User user) {
		this.id = user.getId();
		this.companyId = user.getCompanyId();
	}
}
