package com.evladex.go.mail.model;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A message as it will go out; or a password-protected one as its recipient opens it (its folder, uid and files). */
@Getter
@Setter
public class MailMessageBean {

	private String from;
	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String contents;
	private Date date;
	private String folderEncName;
	private long uid;
	private List<MailAttachBasicModel> attachList;
}
