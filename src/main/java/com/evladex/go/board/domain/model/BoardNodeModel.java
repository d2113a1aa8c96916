package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;

/**
 * A folder of a board tree, as folder pickers list them.
 */
public class BoardNodeModel extends BoardTreeNodeModel {
}
