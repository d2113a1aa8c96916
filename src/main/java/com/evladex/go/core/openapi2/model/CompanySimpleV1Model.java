/*
 * Lombok-generated getters, setters and an empty constructor make this a plain holder for one
 * site-list row.
 */
package com.evladex.go.core.openapi2.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site in the site list.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanySimpleV1Model {

	private Long id;

	private String name;

	private String domainName;

	private String siteUrl;

	private String locale;

	/**
	 * This is a primitive long, so when unset it reads 0, never null.
	 */
	private long userCount;

	private Date createdAt;
}
