package com.evladex.go.chat;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The kinds of chat room, by the value the clients send.
 */
public enum RoomType {

	SINGLE("single"), GROUP("group"), PUBSUB("pubsub");

	private final String value;

	RoomType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The type of the value (ignoring case); BadRequestException for another. */
	public static RoomType getByValue(String value) {
		for (RoomType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		throw new BadRequestException("unknown room type: " + value);
	}
}
