package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A tag to put on (or remove from) messages. */
@Getter
@Setter
public class MailMessageTagModel extends MailMessageProcessModel {

	private Integer tagId;
	private boolean remove;
}
