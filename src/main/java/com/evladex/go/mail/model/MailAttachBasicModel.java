package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A part of a message (part path "1.2"; nestedPart inside an attached message; tnefKey a file in a TNEF part). */
@Getter
@Setter
public class MailAttachBasicModel extends MailMessageBasicModel {

	private String part;
	private String nestedPart;
	private String tnefKey;
	private String fileName;
	private long size;
	private String contentType;
}
