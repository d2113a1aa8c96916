package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of the org chart tree as the jsTree widget reads it: a company, a department or a user.
 * A department not yet expanded has state "closed" and no children.
 */
@Getter
@Setter
@NoArgsConstructor
public class JsTreeNodeModel {

	public static final String TYPE_COMPANY = "company";
	public static final String TYPE_DEPARTMENT = "department";
	public static final String TYPE_USER = "user";

	public static final String STATE_OPEN = "open";
	public static final String STATE_CLOSED = "closed";

	/** Unique in the tree: the node type and the id, e.g. "department_500". */
	private String id;
	private Long nodeId;
	private String nodeType;
	/** The label shown: the name, with the position for a user. */
	private String text;
	private String name;
	private Long companyId;
	private Long parentId;
	/** "open", "closed", or null for a leaf. */
	private String state;
	private List<JsTreeNodeModel> children = new ArrayList<>();
	private String email;
	private String position;
	private String duty;
	private String thumbnail;
	private Long deptId;
	private String deptName;

	public JsTreeNodeModel(String nodeType, Long nodeId, String name) {
		this.id = nodeType + "_" + nodeId;
		this.nodeType = nodeType;
		this.nodeId = nodeId;
		this.name = name;
		this.text = name;
	}
}
