package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** The folder settings page: the folders with their ageing, and the backup. */
@Getter
@Setter
public class MailFolderManageModel {

	private MailFolderListModel folderListModel;
	private MailFolderBackupModel backupModel;
}
