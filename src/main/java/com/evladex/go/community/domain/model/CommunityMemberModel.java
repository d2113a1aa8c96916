package com.evladex.go.community.domain.model;

import java.util.Date;

import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in a community (id is the user's): his member type, state and when he joined; also a row
 * of the admin's member download.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityMemberModel extends SimpleUserModel implements CsvDatable {

	private CommunityMember.Type type;
	private CommunityMember.CommunityMemberStatus status;
	private Date createdAt;

	@Override
	public String[] getCsvData() {
		return new String[] { getName(), getEmail(), getPosition(), String.valueOf(type), BoardModel.format(createdAt) };
	}
}
