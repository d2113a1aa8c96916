package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A target of a circle. nodeType is "company", "department" (its members), "subdepartment" (it
 * and the departments below it), "user", or a code type ("position", "grade", "duty",
 * "usergroup") for the users holding that code.
 */
@Getter
@Setter
@NoArgsConstructor
public class CircleNodeModel {

	public static final String COMPANY = "company";
	public static final String DEPARTMENT = "department";
	public static final String SUBDEPARTMENT = "subdepartment";
	public static final String USER = "user";

	private String nodeType;
	private Long nodeId;
	private String nodeName;

	public CircleNodeModel(String nodeType, Long nodeId) {
		this.nodeType = nodeType;
		this.nodeId = nodeId;
	}

	/** The name the target is shown by. */
	@com.fasterxml.jackson.annotation.JsonIgnore
	public String getNodeValue() {
		return nodeName;
	}
}
