package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A profile field the site defines, with the user's value.
 */
@Getter
@Setter
@NoArgsConstructor
public class CustomUserProfileConfigModel {

	private Long id;

	private String name;

	private String value;

	private int sortOrder;

	private Long companyId;

	/** The field is in use (shown on profiles). */
	private boolean displayed;
}
