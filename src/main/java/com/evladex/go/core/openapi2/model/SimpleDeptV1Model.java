/*
 * A Lombok data holder for a department after it is created or changed. Its company and its parent
 * are named by id only.
 */
package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department as created or changed.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleDeptV1Model {

	private Long id;

	private Long companyId;

	private Long parentId;

	private String name;

	private String code;

	private String email;

	private String abbreviation;

	/**
	 * This is a primitive int, so it reads 0 when it is not set.
	 */
	private int sortOrder;
}
