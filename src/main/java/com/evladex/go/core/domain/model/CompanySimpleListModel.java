package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company (site) in the system admin's list.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanySimpleListModel {

	private Long id;

	private String name;

	private String domainName;

	private String siteUrl;

	private String locale;

	/** Active users. */
	private long userCount;

	private String groupName;

	private Date createdAt;
}
