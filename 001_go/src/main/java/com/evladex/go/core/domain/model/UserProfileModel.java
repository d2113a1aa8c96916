package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a page shows of a user.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserProfileModel {

	private String name;

	/** URL of the small profile picture. */
	private String thumbSmall;
}
