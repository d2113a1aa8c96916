package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's other settings as the admin saves them, with its display images (a path in the site
 * or an http(s) address; empty for the default).
 */
@Getter
@Setter
@NoArgsConstructor
public class EtcConfigPostModel {

	private boolean birthdayDisplay;

	private boolean profileEdit;

	private boolean languageChange;

	/** The org chart opens with the user's own department pulled up. */
	private boolean orgPullUp;

	private String loginThumb;

	private String mobileThumb;

	private String faviconPath;
}
