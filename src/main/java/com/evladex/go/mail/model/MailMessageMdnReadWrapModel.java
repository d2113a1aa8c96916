package com.evladex.go.mail.model;

import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.mail.domain.MailMdn;

import lombok.Getter;
import lombok.Setter;

/** A message the user asked read receipts for, with a page of its recipients (readAt empty: not read yet). */
@Getter
@Setter
public class MailMessageMdnReadWrapModel {

	private String messageId;
	private String subject;
	private Date sentDate;
	private List<MailMdn> recipientList;
	private PageInfo pageInfo;
}
