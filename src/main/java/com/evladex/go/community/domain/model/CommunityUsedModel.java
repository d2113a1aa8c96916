package com.evladex.go.community.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How many communities a company has (not deleted), and in each state.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityUsedModel {

	private long communityCount;
	private long onlineCount;
	private long waitCount;
	private long stopCount;
}
