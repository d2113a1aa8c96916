package com.evladex.go.oauth.domain.model;

/**
 * The service apps an OpenAPI 2 call belongs to: the app segment of its URL and a name of an
 * OAuth client's scope.
 */
public enum OpenApiScope {

	COMPANY("company"),
	ORG("org"),
	USER("user"),
	SYSTEM("system"),
	NOTI("noti"),
	MAIL("mail"),
	CALENDAR("calendar"),
	APPROVAL("approval"),
	CHAT("chat"),
	EHR("ehr"),
	WORKS("works");

	private final String name;

	private OpenApiScope(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The scope of the app name (ignoring case), or null. */
	public static OpenApiScope getByName(String name) {
		for (OpenApiScope scope : values()) {
			if (scope.name.equalsIgnoreCase(name)) {
				return scope;
			}
		}
		return null;
	}
}
