package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** The auto-reply: on or off, the days it answers on (yyyyMMdd, either may be empty), its subject and text. */
@Getter
@Setter
public class MailAutoReplyModel {

	private boolean autoReplyUse;
	private String startDate;
	private String endDate;
	private String subject;
	private String contents;
}
