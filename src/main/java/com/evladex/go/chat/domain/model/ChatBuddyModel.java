package com.evladex.go.chat.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A room of the user's chat list: its last message and how many messages he has not read.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatBuddyModel extends ChatRoomModel {

	private String lastMessage;

	private Date lastMessageAt;

	private long unreadCount;

	private boolean pinned;
}
