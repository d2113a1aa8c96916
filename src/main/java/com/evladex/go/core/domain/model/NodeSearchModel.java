package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user or department found in the org chart, with what a result list shows of it.
 */
@Getter
@Setter
@NoArgsConstructor
public class NodeSearchModel {

	public static final String TYPE_USER = "user";
	public static final String TYPE_DEPARTMENT = "department";

	private Long id;
	/** "user" or "department". */
	private String nodeType;
	private Long companyId;
	private String companyName;
	private String name;
	private String email;
	private String employeeNumber;
	private String position;
	private String thumbnail;
	/** For a user: his department there (or his representative one); for a department: its parent. */
	private Long deptId;
	private String deptName;
	/** For a user: his duty in that department. */
	private String duty;
}
