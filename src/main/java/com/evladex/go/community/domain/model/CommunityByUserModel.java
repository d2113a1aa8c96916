package com.evladex.go.community.domain.model;

import com.evladex.go.community.domain.CommunityMember;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A community with the reading user's place in it (none when he is no member).
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityByUserModel extends CommunityModel {

	private CommunityMember.Type memberType;
	private CommunityMember.CommunityMemberStatus memberStatus;
}
