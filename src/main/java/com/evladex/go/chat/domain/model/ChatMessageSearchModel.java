package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file message found among the user's rooms, with the name of its room.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatMessageSearchModel extends ChatMessageHistoryModel {

	private String roomName;
}
