package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A file attached to a message being written: in the temp folder (upkey) of the host, or for a big attachment the uid of its message. */
@Getter
@Setter
public class MailWriteAttachModel {

	private String name;
	private long size;
	private String type;
	private String hostId;
	private int uid;
	private String upkey;
}
