package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;

/**
 * A node of a community's board tree.
 */
public class CommunityBoardTreeNodeModel extends BoardTreeNodeModel {
}
