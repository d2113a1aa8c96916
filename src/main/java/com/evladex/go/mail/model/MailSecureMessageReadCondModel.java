package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A password-protected message to open: whose (mailUserSeq: the sender's user id), where, which, with what password, from where. */
@Getter
@Setter
public class MailSecureMessageReadCondModel {

	private String clientIp;
	private long mailUserSeq;
	private String folderName;
	private String messageId;
	private String password;
}
