package com.evladex.go.oauth.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company OAuth client as a site admin registers or edits it. The scope names the service apps
 * (OpenApiScope names) it may call, separated by commas.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyOAuthClientModel {

	private String name;

	private String description;

	private String redirectUri;

	private String scope;
}
