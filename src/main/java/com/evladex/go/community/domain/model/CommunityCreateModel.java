package com.evladex.go.community.domain.model;

import com.evladex.go.community.domain.Community;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new community: as a request its name and description; as a reply also its id and state.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityCreateModel extends CommunityUpdateModel {

	private Community.CommunityStatus status;

	public static CommunityCreateModel create() {
		return new CommunityCreateModel();
	}
}
