package com.evladex.go.webfolder.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Attachments (parts) of a message of the user's mailbox to keep in the folder at path. */
@Getter
@Setter
public class WebfolderMailAttachSaveModel extends WebfolderFileCondModel {

	private String mailFolderName;
	private Long mailUid;
	private List<String> parts;
}
