package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A flag ("seen" or "flagged") to set on or off. */
@Getter
@Setter
public class MailFlagModel extends MailMessageProcessModel {

	private String flagType;
	private boolean on;
}
