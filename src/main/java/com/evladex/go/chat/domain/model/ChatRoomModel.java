package com.evladex.go.chat.domain.model;

import com.evladex.go.chat.RoomType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A chat room as a member sees it: for a one-to-one room, the buddy; the room's name is the one the member gave it, else its members' names.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatRoomModel {

	private Long roomSeq;

	private RoomType roomType;

	private String roomName;

	private Long buddySeq;
}
