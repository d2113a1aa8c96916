/*
 * Holds a company's id, names and addresses in short form, as CompanyGroupModel lists its
 * companies; the four-argument constructor fills the fields in declared order.
 */
package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company in short.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanySimpleModel {

	private Long id;

	private String name;

	private String domainName;

	private String siteUrl;

	public CompanySimpleModel(Long id, String name, String domainName, String siteUrl) {
		this.id = id;
		this.name = name;
		this.domainName = domainName;
		this.siteUrl = siteUrl;
	}
}
