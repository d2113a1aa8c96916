package com.evladex.go.chat.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A backup a member made of a room's messages: a text file kept as an AttachFile.
 */
@Entity
@Table(name = "go_chat_backups")
@Getter
@Setter
@NoArgsConstructor
public class ChatBackup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long roomId;

	private Long userId;

	private Long attachId;

	private Date startDate;

	private Date endDate;

	private Date createdAt = new Date();
}
