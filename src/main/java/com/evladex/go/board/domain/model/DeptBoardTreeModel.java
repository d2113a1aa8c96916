package com.evladex.go.board.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department's board tree, its nodes in tree order.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptBoardTreeModel {

	private Long deptId;

	private String deptName;

	private List<DeptBoardTreeNodeModel> nodes = new ArrayList<>();
}
