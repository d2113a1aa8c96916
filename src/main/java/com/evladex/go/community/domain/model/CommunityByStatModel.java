package com.evladex.go.community.domain.model;

import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.core.domain.model.CsvDatable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A community with its boards (not deleted) and their posts, as the admin's statistics list it.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityByStatModel extends CommunityModel implements CsvDatable {

	private long boardCount;
	private long postCount;

	@Override
	public String[] getCsvData() {
		return new String[] { getName(), getMasterName(), String.valueOf(getMemberCount()), String.valueOf(boardCount), String.valueOf(postCount),
				BoardModel.format(getCreatedAt()) };
	}
}
