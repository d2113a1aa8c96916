package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position, grade, duty or user group of a site, with the number of users holding it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DomainCodeV1Model {

	private Long id;

	private String type;

	private String code;

	private String name;

	private int sortOrder;

	private long userCount;
}
