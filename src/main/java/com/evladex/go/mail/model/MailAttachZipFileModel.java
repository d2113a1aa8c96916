package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A zip of a message's attachments, waiting in the temp folder. */
@Getter
@Setter
public class MailAttachZipFileModel {

	private String zipFileName;
	private String downloadFileName;
}
