package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** The preview page of an attachment. */
@Getter
@Setter
public class MailAttachPreviewModel {

	private String fileName;
	private String url;
}
