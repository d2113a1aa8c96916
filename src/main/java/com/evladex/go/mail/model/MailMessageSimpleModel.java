/*
 * A lighter row than the reader's model: no body, cc or attachments, but seen, answered and
 * attachment flags.
 */
package com.evladex.go.mail.model;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A message as lists show it. */
@Getter
@Setter
public class MailMessageSimpleModel {

	private String folderName;
	/**
	 * The uid and flags are primitives, so they default to 0 and false.
	 */
	private long uid;
	private String messageId;
	private String subject;
	private String from;
	private String to;
	private Date date;
	private int size;
	private boolean seen;
	private boolean flagged;
	private boolean answered;
	private boolean attach;
	private List<Integer> tags;
}
