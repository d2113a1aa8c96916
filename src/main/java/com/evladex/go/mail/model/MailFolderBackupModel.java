package com.evladex.go.mail.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** The backup file of a folder: none, or complete with its size and day. */
@Getter
@Setter
public class MailFolderBackupModel {

	private String folderName;
	private String status;
	private long fileSize;
	private Date backupDate;
}
