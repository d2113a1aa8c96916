package com.evladex.go.chat.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in a chat room, with what he has read of it and his own settings for it.
 */
@Entity
@Table(name = "go_chat_room_members", uniqueConstraints = @UniqueConstraint(columnNames = {"roomId", "userId"}))
@Getter
@Setter
@NoArgsConstructor
public class ChatRoomMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long roomId;

	private Long userId;

	/** The messages up to this id are read. */
	private long readMessageId;

	private boolean usePush = true;

	private boolean pinned;

	/** The name the user gave the room. */
	private String roomName;

	private Date joinedAt = new Date();

	public ChatRoomMember(Long roomId, Long userId) {
		this.roomId = roomId;
		this.userId = userId;
	}
}
