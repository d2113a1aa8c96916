package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A filter: mail whose sender holds fromAddress and whose subject holds subject (either may be empty) goes to the target folder. */
@Getter
@Setter
public class MailFilterCondModel {

	private Long condSeq;
	private String fromAddress;
	private String subject;
	private String targetFolder;
}
