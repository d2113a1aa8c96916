package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.SimpleBoardModel;

/**
 * A board the user may write to, offered by the menus that pick a target board.
 */
public class CommunityBoardCategoriesModel extends SimpleBoardModel {
}
