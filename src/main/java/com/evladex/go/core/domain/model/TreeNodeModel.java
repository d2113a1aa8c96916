package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of a tree: its value and its child nodes.
 */
@Getter
@Setter
@NoArgsConstructor
public class TreeNodeModel<T> {

	private T node;
	private List<TreeNodeModel<T>> children = new ArrayList<>();

	public TreeNodeModel(T node) {
		this.node = node;
	}
}
