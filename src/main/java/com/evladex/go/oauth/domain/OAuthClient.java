package com.evladex.go.oauth.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
 * A registered OAuth client. Its own tokens (server API) are signed with its RSA key pair
 * (Base64, X.509 and PKCS#8). A client registered by a company (companyId set) is a company
 * client; one without a company is a system client.
 */
@Entity
@Table(name = "go_oauth_clients")
@Getter
@Setter
@NoArgsConstructor
public class OAuthClient {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private String clientId;

	/** Checked with the client id at the token endpoint (client authentication). */
	@JsonIgnore
	@Column(nullable = false)
	private String clientSecret;

	@Column(nullable = false)
	private String name;

	@Column(length = 1000)
	private String description;

	@Column(length = 1000)
	private String redirectUri;

	private Long companyId;

	/** Service app names the client may call, separated by commas, e.g. "mail,calendar". */
	@Column(length = 1000)
	private String scope;

	@Column(nullable = false, length = 4000)
	private String publicKey;

	@JsonIgnore
	@Column(length = 4000)
	private String privateKey;

	private Long createdBy;

	private Long updatedBy;

	@Column(nullable = false)
	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public boolean isCompanyClient() {
		return companyId != null;
	}

	public boolean containsScope(String serviceAppName) {
		if (scope == null || serviceAppName == null) {
			return false;
		}
		for (String name : scope.split("[,\\s]+")) {
			if (name.equalsIgnoreCase(serviceAppName)) {
				return true;
			}
		}
		return false;
	}
}
