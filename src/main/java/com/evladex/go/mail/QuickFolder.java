package com.evladex.go.mail;

/**
 * The quick folders, named as the client names them: searches over all folders by a flag (see
 * MailMessageListCondModel), or by a day (TODAY, YESTERDAY).
 */
public enum QuickFolder {

	UNSEEN("U"), ATTACH("T"), FLAGED("F"), REPLY("A"), SEEN("S"), TODAY(null), YESTERDAY(null), MYSELF("L");

	private final String flag;

	QuickFolder(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public static QuickFolder getByName(String name) {
		return valueOf(name.toUpperCase());
	}
}
