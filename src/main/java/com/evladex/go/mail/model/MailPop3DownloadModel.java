package com.evladex.go.mail.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** An external account with its last fetch: when, how many messages, and how it went. */
@Getter
@Setter
public class MailPop3DownloadModel extends WcfPop3Model {

	private Date lastDownload;
	private int downloadCount;
	private String status;
}
