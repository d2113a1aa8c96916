package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** Messages of a folder to process, by uid. */
@Getter
@Setter
public class MailMessageProcessModel {

	private String folderName;
	private Long[] uids;
}
