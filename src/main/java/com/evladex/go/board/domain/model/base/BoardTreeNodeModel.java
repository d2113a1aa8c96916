package com.evladex.go.board.domain.model.base;

import com.evladex.go.board.domain.Board;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of a board tree: a folder, a separator or a board (with the board's type and status). As a request: the name (nodeValue) and folder (parentId) of a new node, or where a node moves (parentId and its place there, sortOrder).
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardTreeNodeModel {

	private Long id;

	private Long parentId;

	private String nodeType;

	private String nodeValue;

	private int sortOrder;

	private Long boardId;

	private Board.Type boardType;

	private Board.Status boardStatus;
}
