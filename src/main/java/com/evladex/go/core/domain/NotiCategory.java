package com.evladex.go.core.domain;

import com.evladex.go.common.exception.InvalidParameterException;

/**
 * The app a notification comes from. Its code (e.g. "mail") is also the category of the user's
 * push settings. Notifications of an external link category link outside the program.
 */
public enum NotiCategory {

	MAIL, APPR, BOARD, COMMUNITY, CALENDAR, CONTACT, SURVEY, REPORT, TASK, TODO, DOCS, WORKS, ASSET, EHR,
	WEBFOLDER, CHAT, MANAGER, EXTERNAL(true), CHANNEL(true);

	private final boolean externalLink;

	NotiCategory() {
		this(false);
	}

	NotiCategory(boolean externalLink) {
		this.externalLink = externalLink;
	}

	public String getCode() {
		return name().toLowerCase();
	}

	public boolean isExternalLinkCategory() {
		return externalLink;
	}

	/** The category of a name or code, in any case; InvalidParameterException for none. */
	public static NotiCategory fromString(String value) {
		for (NotiCategory category : values()) {
			if (category.name().equalsIgnoreCase(value)) {
				return category;
			}
		}
		throw new InvalidParameterException("unknown notification category: " + value);
	}
}
