/*
 * A Lombok data holder for one department's details. Its parent appears both by id and by name,
 * and its company appears by id only.
 */
package com.evladex.go.core.openapi2.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department with its parent, member and sub-department counts and its heads.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptDetailV1Model {

	private Long id;

	private Long companyId;

	private Long parentId;

	private String parentName;

	private String name;

	private String code;

	private String email;

	private String abbreviation;

	private int sortOrder;

	/**
	 * Both counts are primitive longs, so if they are never set they read 0 rather than null.
	 */
	private long memberCount;

	private long childCount;

	private String masterName;

	private Date createdAt;

	private Date updatedAt;
}
