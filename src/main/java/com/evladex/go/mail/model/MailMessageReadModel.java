/*
 * Holds one message's headers, flags, tags, body and attachments for display.
 */
package com.evladex.go.mail.model;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A message as the reader shows it. */
@Getter
@Setter
public class MailMessageReadModel {

	private String folderName;
	/**
	 * uid and size are primitives, so they read 0, not null, when unset.
	 */
	private long uid;
	private String messageId;
	private String subject;
	private String from;
	private String to;
	private String cc;
	private Date date;
	private int size;
	private boolean flagged;
	private List<Integer> tags;
	private String contents;
	private List<MailAttachBasicModel> attachList;
}
