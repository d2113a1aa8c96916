package com.evladex.go.chat.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.evladex.go.chat.RoomType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A chat room: a one-to-one room of two buddies (or of one user with himself), a group room, or
 * a pub-sub channel from a sender to one receiver.
 */
@Entity
@Table(name = "go_chat_rooms")
@Getter
@Setter
@NoArgsConstructor
public class ChatRoom {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	@Enumerated(EnumType.STRING)
	private RoomType roomType;

	/** The users of a one-to-one room or a pub-sub channel ("2:3", sender first for a channel); none for a group room. */
	@Column(unique = true)
	private String channelKey;

	private Long creatorId;

	/** The message registered as the room's notice. */
	private Long noticeMessageId;

	private Date createdAt = new Date();
}
