package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** An image put into a message being written: its address, its temp path and name, or why it was refused. */
@Getter
@Setter
public class MailUploadImageModel {

	private String fileURL;
	private String filePath;
	private String fileName;
	private String errorMessage;
}
