package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A message being written, to preview. */
@Getter
@Setter
public class MailMessageWritePreviewModel {

	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String contents;
}
