package com.evladex.go.board.domain.model.base;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeanUtils;

/**
 * A board of a deleted department, as the department's board download writes it: with the
 * department's name.
 */
public class DeletedBoardModel extends BoardModel {

	public DeletedBoardModel(BoardModel model) {
		BeanUtils.copyProperties(model, this);
	}

	@Override
	public String[] getCsvData() {
		return ArrayUtils.add(super.getCsvData(), getDeptName());
	}
}
