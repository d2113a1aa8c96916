package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.core.domain.model.CsvDatable;

/**
 * A post of a classic (list) view; a row of the list's download.
 */
public class ClassicPostModel extends StreamPostModel implements CsvDatable {

	@Override
	public String[] getCsvData() {
		return new String[] { getHeaderName(), getTitle(), getWriter() == null ? null : getWriter().getName(), BoardModel.format(getCreatedAt()),
				String.valueOf(getReadCount()), String.valueOf(getRecommendCount()), String.valueOf(getCommentCount()) };
	}
}
