/*
 * A message as the history views send it, filled by ChatModelConverter.toHistoryModel; subclasses
 * add a room name or a read flag.
 */
package com.evladex.go.chat.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A message of a room's history.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatMessageHistoryModel {

	private Long messageId;

	private Long roomSeq;

	private Long senderSeq;

	private String senderName;

	private String message;

	private String messageType;

	private String cmid;

	/**
	 * Set only for a message with an attachId; null otherwise.
	 */
	private ChatMessageAttachFileModel attach;

	private Date createdAt;
}
