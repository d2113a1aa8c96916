package com.evladex.go.core.domain;

/**
 * The apps of the service, as they appear in the first path segment after /api or /app.
 */
public enum AppName {
	HOME, MAIL, APPROVAL, BOARD, COMMUNITY, CALENDAR, CONTACT, TASK, TODO, REPORT, SURVEY, ASSET, WORKS, DOCS, WEBFOLDER, EHR, CHAT, DASHBOARD;

	public String getName() {
		return name().toLowerCase();
	}

	public static AppName fromName(String name) {
		if (name == null) {
			return null;
		}
		for (AppName app : values()) {
			if (app.getName().equalsIgnoreCase(name)) {
				return app;
			}
		}
		return null;
	}
}
