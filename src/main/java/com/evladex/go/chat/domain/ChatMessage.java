package com.evladex.go.chat.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A message sent in a chat room: its text and, for a file, the attachment (AttachFile) it carries.
 */
@Entity
@Table(name = "go_chat_messages", indexes = @Index(name = "ix_chat_messages_room", columnList = "roomId,id"))
@Getter
@Setter
@NoArgsConstructor
public class ChatMessage {

	public static final String TEXT = "TEXT";
	public static final String FILE = "FILE";
	/** A pub-sub message to a circle of receivers. */
	public static final String CIRCLE = "CIRCLE";
	/** The link of a Zoom meeting made from the room. */
	public static final String ZOOM = "ZOOM";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long roomId;

	private Long companyId;

	private Long senderId;

	@Column(length = 4000)
	private String content;

	private String messageType = TEXT;

	/** The AttachFile of a file message. */
	private Long attachId;

	/** The sending client's own id of the message. */
	private String cmid;

	private Date createdAt = new Date();
}
