package com.evladex.go.oauth.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The system clients the OAuth system sends: all of them, with the hash of the list.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthClientSyncModel {

	private String hash;

	private List<Client> clients = new ArrayList<>();

	/** One system client. */
	@Getter
	@Setter
	@NoArgsConstructor
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Client {

		private String clientId;

		private String clientSecret;

		private String name;

		private String description;

		private String redirectUri;

		private String scope;

		private String publicKey;

		private String privateKey;
	}
}
