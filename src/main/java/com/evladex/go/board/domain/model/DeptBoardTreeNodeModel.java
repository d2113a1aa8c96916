package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of a department's board tree.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptBoardTreeNodeModel extends BoardTreeNodeModel {

	private Long deptId;
}
