package com.evladex.go.oauth.domain.model;

import com.evladex.go.oauth.domain.OAuthClient;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A registered OAuth client as the admin sees it, with the public key its tokens are checked with
 * and, for a company client, the secret it authenticates with.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuthClientModel {

	private Long id;

	private String clientId;

	private String clientSecret;

	private String name;

	private String description;

	private String redirectUri;

	private String scope;

	private Long companyId;

	private boolean companyClient;

	private String publicKey;

	private Date createdAt;

	private Date updatedAt;

	public OAuthClientModel(OAuthClient client) {
		this.id = client.getId();
		this.clientId = client.getClientId();
		// a system client's secret is the OAuth system's to hand out
		this.clientSecret = client.isCompanyClient() ? client.getClientSecret() : null;
		this.name = client.getName();
		this.description = client.getDescription();
		this.redirectUri = client.getRedirectUri();
		this.scope = client.getScope();
		this.companyId = client.getCompanyId();
		this.companyClient = client.isCompanyClient();
		this.publicKey = client.getPublicKey();
		this.createdAt = client.getCreatedAt();
		this.updatedAt = client.getUpdatedAt();
	}
}
