package com.evladex.go.board.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A place in a board tree (a department's, a community's or the company's, named by scope as
 * Board.scope gives it): a board, a folder holding other nodes, or a separator line.
 */
@Entity
@Table(name = "go_board_tree_nodes")
@Getter
@Setter
@NoArgsConstructor
public class BoardTreeNode {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String scope;

	/** The folder it is in; null at the top. */
	private Long parentId;

	@Enumerated(EnumType.STRING)
	private NodeType nodeType;

	/** The name of the folder or board. */
	private String nodeValue;

	private Long boardId;

	private int sortOrder;

	public enum NodeType {
		BOARD, FOLDER, SEPARATOR
	}
}
