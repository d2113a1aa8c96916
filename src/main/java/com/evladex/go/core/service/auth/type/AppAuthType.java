package com.evladex.go.core.service.auth.type;

/**
 * The apps whose management an admin hands to app managers. A manager notification's message
 * starts with the app's code in brackets (e.g. "[community] ..."); only some apps have manager
 * pages in the mobile app.
 */
public enum AppAuthType {

	APPR(false), ASSET(false), BOARD(true), CALENDAR(false), COMMUNITY(true), CONTACT(false), DOCS(false),
	EHR(false), REPORT(false), SURVEY(true), TASK(false), WORKS(false);

	private final boolean mobileNoti;

	AppAuthType(boolean mobileNoti) {
		this.mobileNoti = mobileNoti;
	}

	public String getCode() {
		return name().toLowerCase();
	}

	public boolean isMobileNoti() {
		return mobileNoti;
	}

	/** Whether the manager notification's link opens in the mobile app. */
	public static boolean isEnableMobileNoti(String notiMessage) {
		if (notiMessage == null) {
			return false;
		}
		for (AppAuthType type : values()) {
			if (notiMessage.toLowerCase().startsWith("[" + type.getCode() + "]")) {
				return type.mobileNoti;
			}
		}
		return false;
	}
}
