package com.evladex.go.mobile.domain;

/**
 * The kinds of data the mobile app keeps on the server for its user; NONE names no kind and is
 * refused.
 */
public enum MobileCustomDataType {
	NONE("none"),
	/** The order and visibility of the app's menus. */
	MENU("menu"),
	/** The home screen's widgets. */
	HOME("home"),
	/** The app's own settings. */
	SETTING("setting");

	private final String value;

	MobileCustomDataType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
