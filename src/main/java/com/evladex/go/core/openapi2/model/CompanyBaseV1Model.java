package com.evladex.go.core.openapi2.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site as the OpenAPI returns it, with its quotas and active user count.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyBaseV1Model {

	private Long id;

	private String name;

	private String uuid;

	private String domainName;

	private String siteUrl;

	private String locale;

	private Long mailQuota;

	private Long storageQuota;

	private long userCount;

	private Date createdAt;
}
