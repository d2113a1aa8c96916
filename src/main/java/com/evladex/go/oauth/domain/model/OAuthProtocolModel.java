package com.evladex.go.oauth.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The decrypted header of an OAuth system API call: it names the calling system ("oauth-dis-v2")
 * or the default site ("oauth-dis").
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthProtocolModel {

	private String systemUuid;

	private String defaultSiteUrl;

	private String defaultSiteUuid;
}
