package com.evladex.go.community.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A community's name and description, as its master changes them.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityUpdateModel {

	private Long id;
	private String name;
	private String description;
}
