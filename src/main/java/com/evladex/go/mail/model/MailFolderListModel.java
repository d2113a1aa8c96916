package com.evladex.go.mail.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A user's folders, the folders others share with him, his tags and saved searches. */
@Getter
@Setter
public class MailFolderListModel {

	private List<MailFolderModel> folderList;
	private List<MailFolderModel> sharedFolderList;
	private List<MailTagModel> tagList;
	private List<MailSearchQueryModel> searchQueryList;
}
