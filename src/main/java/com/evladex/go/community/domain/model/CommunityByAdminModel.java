package com.evladex.go.community.domain.model;

import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.core.domain.model.CsvDatable;

/**
 * A community of the admin's list, also a row of its download.
 */
public class CommunityByAdminModel extends CommunityModel implements CsvDatable {

	@Override
	public String[] getCsvData() {
		return new String[] { getName(), getMasterName(), String.valueOf(getMemberCount()), String.valueOf(getStatus()), BoardModel.format(getCreatedAt()) };
	}
}
