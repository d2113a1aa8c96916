package com.evladex.go.chat.exception;

import com.evladex.go.common.exception.BadRequestException;

/**
 * The user is not a member of the room.
 */
public class NotRoomMemberException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	public NotRoomMemberException(String message) {
		super(message);
	}
}
