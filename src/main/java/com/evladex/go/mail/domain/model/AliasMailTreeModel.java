package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of the alias tree: an alias under its parent, and whether aliases are under it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AliasMailTreeModel {

	private Long id;
	private Long parentId;
	private String email;
	/** "name &lt;address&gt;" as the tree shows it. */
	private String text;
	private boolean children;

	public AliasMailTreeModel(Long id, Long parentId, String email, String text, boolean children) {
		this.id = id;
		this.parentId = parentId;
		this.email = email;
		this.text = text;
		this.children = children;
	}
}
