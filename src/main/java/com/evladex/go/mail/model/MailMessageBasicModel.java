package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** Messages of a folder, by uid; a folder shared with the user ("on") is read in its owner's mailbox. */
@Getter
@Setter
public class MailMessageBasicModel {

	private String folderName;
	private Long uid;
	private Long[] uids;
	private String sharedFlag;
	private String sharedFolderName;
	private Long sharedUserSeq;
}
