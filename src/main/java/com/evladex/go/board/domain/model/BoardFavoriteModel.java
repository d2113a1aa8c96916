package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.SimpleBoardModel;

/**
 * One of the user's favourite boards, in his order.
 */
public class BoardFavoriteModel extends SimpleBoardModel {
}
