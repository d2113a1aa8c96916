package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change of a site: the fields given change, the others stay.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyBaseUpdateV1Model {

	private String name;

	private String domainName;

	private String siteUrl;

	private String locale;

	private Long mailQuota;

	private Long storageQuota;
}
