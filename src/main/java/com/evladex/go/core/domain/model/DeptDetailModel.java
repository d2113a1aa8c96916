/*
 * Gathers a department's editable fields, its parent, counts of members and sub-departments, heads
 * and timestamps into one mutable bean.
 */
package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department in full, as the admin edits it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptDetailModel {

	private Long id;

	private Long companyId;

	private Long parentId;

	private String parentName;

	private String name;

	private String code;

	private String email;

	private String abbreviation;

	private int sortOrder;

	private boolean useOrderConfig;

	private long memberCount;

	private long childCount;

	/**
	 * Starts as an empty list, so a department without heads reads as empty rather than null.
	 */
	private List<SimpleUserModel> masters = new ArrayList<>();

	private Date createdAt;

	private Date updatedAt;
}
