package com.evladex.go.mail.openapi2.model;

import java.util.List;

import com.evladex.go.mail.model.MailFolderModel;

import lombok.Getter;
import lombok.Setter;

/** The user's mail folders with their counts. */
@Getter
@Setter
public class MailFolderListV1Model {

	private List<MailFolderModel> folderList;
}
