package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** What to write: "new", a "reply", "replyall" or "forward" of the message, or a "draft" to go on with. */
@Getter
@Setter
public class MailMessageWriteCondModel extends MailMessageBasicModel {

	private String writeType = "new";
	private boolean mobile;
}
