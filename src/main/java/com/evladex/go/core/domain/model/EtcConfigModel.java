package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's other settings, with what the asking user may do.
 */
@Getter
@Setter
@NoArgsConstructor
public class EtcConfigModel {

	/** Birthdays show to colleagues. */
	private boolean birthdayDisplay;
	/** Users may edit their own profiles. */
	private boolean profileEdit;
	/** Users may pick their language. */
	private boolean languageChange;
	/** The asking user is the site admin. */
	private boolean siteAdmin;
}
