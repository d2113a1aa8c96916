package com.evladex.go.community.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The community (communityId) or communities (communityIds) a request is about.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityIdModel {

	private Long communityId;
	private List<Long> communityIds;
}
