package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.BoardModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board with whether the reader manages it.
 */
@Getter
@Setter
@NoArgsConstructor
public class SuperMasterBoardModel extends BoardModel {

	private boolean superMaster;
}
