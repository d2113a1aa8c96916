package com.evladex.go.chat.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A message sent in a chat room.
 */
@Entity
@Table(name = "go_chat_messages")
@Getter
@Setter
@NoArgsConstructor
public class ChatMessage {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long roomId;

	private Long companyId;

	private Long senderId;

	@Column(length = 4000)
	private String content;

	private Date createdAt = new Date();
}
