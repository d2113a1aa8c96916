package com.evladex.go.webfolder;

import com.evladex.go.common.exception.BadRequestException;
import com.fasterxml.jackson.annotation.JsonValue;

/** Whose web folder: the user's own, his company's (group), or one another user shares with him. */
public enum WebfolderType {
	USER("user"), GROUP("group"), SHARE("share");

	private final String value;

	WebfolderType(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

	public static WebfolderType getByValue(String value) {
		for (WebfolderType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		throw new BadRequestException("no web folder type " + value);
	}
}
