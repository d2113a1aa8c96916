/*
 * Carries the id, uuid, name and addresses of a newly made site back to the caller; createCompany
 * fills it from the saved company after its uuid, licence and channels are set.
 */
package com.evladex.go.doms.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The site DOMS had created.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyCreatedInfo {

	private Long companyId;

	private String uuid;

	private String name;

	private String domainName;

	private String siteUrl;

	public CompanyCreatedInfo(Long companyId, String uuid, String name, String domainName, String siteUrl) {
		this.companyId = companyId;
		this.uuid = uuid;
		this.name = name;
		this.domainName = domainName;
		this.siteUrl = siteUrl;
	}
}
