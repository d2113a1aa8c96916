package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company (site) as its users read it.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyModel {

	private Long id;

	private String name;

	private String uuid;

	private String domainName;

	private String siteUrl;

	private String locale;

	private Date createdAt;

	/** Active users of the company. */
	private long userCount;
}
