package com.evladex.go.oauth.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sync result the OAuth system reports for a company.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthSyncHistoryModel {

	private Long companyId;

	private String version;

	private String status;

	private String message;
}
