package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new site: its name, mail domain and address are required.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyBaseCreateV1Model {

	private String name;

	private String domainName;

	private String siteUrl;

	private String locale;

	private Long mailQuota;

	private Long storageQuota;
}
