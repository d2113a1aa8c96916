package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** Messages reported as spam ("spam") or as not spam ("ham"). */
@Getter
@Setter
public class MailMessageFilterModel extends MailMessageProcessModel {

	private String filterType;
}
