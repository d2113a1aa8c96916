package com.evladex.go.mail.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A message to write, filled from the one it answers, forwards or goes on with. */
@Getter
@Setter
public class MailMessageWriteModel {

	private String writeType;
	private String from;
	private String to;
	private String cc;
	private String subject;
	private String contents;
	private String folderName;
	private Long uid;
	private String draftMessageId;
	private List<MailAttachBasicModel> attachList;
}
