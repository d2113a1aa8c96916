package com.evladex.go.board.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A community's board tree, its nodes in tree order.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityBoardTreeModel {

	private Long communityId;
	private List<CommunityBoardTreeNodeModel> nodes = new ArrayList<>();
}
