package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's own settings: language, time zone and theme.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserConfigModel {

	private String locale;

	private String timeZone;

	private String theme;
}
