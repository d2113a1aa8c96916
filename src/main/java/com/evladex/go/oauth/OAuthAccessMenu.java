package com.evladex.go.oauth;

/**
 * The pages an OAuth client may send its user to through the access entry ("menu" parameter):
 * each app's page, and the admin home on the admin side.
 */
public enum OAuthAccessMenu {

	HOME("home", "/app/home"),
	MAIL("mail", "/app/mail"),
	APPROVAL("approval", "/app/approval"),
	BOARD("board", "/app/board"),
	COMMUNITY("community", "/app/community"),
	CALENDAR("calendar", "/app/calendar"),
	CONTACT("contact", "/app/contact"),
	TASK("task", "/app/task"),
	TODO("todo", "/app/todo"),
	REPORT("report", "/app/report"),
	SURVEY("survey", "/app/survey"),
	ASSET("asset", "/app/asset"),
	WORKS("works", "/app/works"),
	DOCS("docs", "/app/docs"),
	WEBFOLDER("webfolder", "/app/webfolder"),
	EHR("ehr", "/app/ehr"),
	ADMIN("admin", "/admin");

	private final String menu;
	private final String url;

	private OAuthAccessMenu(String menu, String url) {
		this.menu = menu;
		this.url = url;
	}

	public String getMenu() {
		return menu;
	}

	/** The page's path below the context path. */
	public String getUrl() {
		return url;
	}

	/** The entry of the menu name (ignoring case), or null. */
	public static OAuthAccessMenu byMenu(String menu) {
		for (OAuthAccessMenu value : values()) {
			if (value.menu.equalsIgnoreCase(menu)) {
				return value;
			}
		}
		return null;
	}
}
