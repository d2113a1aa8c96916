package com.evladex.go.mail.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** A message as it will go out. */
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
}
