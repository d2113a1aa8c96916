package com.evladex.go.mail.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The users who may read a folder of the user. */
@Getter
@Setter
public class MailSharedFolderReaderCreateModel {

	private Long folderUid;
	private String folderName;
	private List<Long> readerIds;
}
