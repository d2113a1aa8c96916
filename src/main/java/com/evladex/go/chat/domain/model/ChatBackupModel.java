package com.evladex.go.chat.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A backup of a room's messages, ready to download.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatBackupModel {

	private Long requestId;

	private Long roomSeq;

	private String fileName;

	private Long fileSize;

	private Date startDate;

	private Date endDate;

	private Date createdAt;
}
