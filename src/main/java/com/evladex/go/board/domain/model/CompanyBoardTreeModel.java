package com.evladex.go.board.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's board tree as the user may see it, its nodes in tree order.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyBoardTreeModel {

	private Long companyId;

	private List<BoardTreeNodeModel> nodes = new ArrayList<>();
}
