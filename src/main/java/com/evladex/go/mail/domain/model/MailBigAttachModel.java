package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A big attachment: a file kept in the mailbox's big attachment folder and sent as a link. */
@Getter
@Setter
public class MailBigAttachModel {

	private String fileIndex;
	private String folderPath;
	private String fileName;
	private long fileSize;
	private String messageUid;
	private String expireTime;
	private int downloadCount;
}
