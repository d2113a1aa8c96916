package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new or changed department: the fields given are set; a parent id (and position among its sub-departments, from 1) moves it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptUpdateV1Model {

	private String name;

	private String code;

	private String email;

	private String abbreviation;

	private Long parentId;

	private int sortOrder;
}
