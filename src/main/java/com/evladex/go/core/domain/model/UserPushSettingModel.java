package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a user gets push messages: in all (no category), for a category (e.g. "mail"), or for one resource of it.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserPushSettingModel {

	private String category;

	private String resource;

	private boolean pushOn;

	public UserPushSettingModel(String category, String resource, boolean pushOn) {
		this.category = category;
		this.resource = resource;
		this.pushOn = pushOn;
	}
}
