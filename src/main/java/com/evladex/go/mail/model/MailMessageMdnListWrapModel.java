package com.evladex.go.mail.model;

import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.PageInfo;

import lombok.Getter;
import lombok.Setter;

/** A page of the messages the user asked read receipts for, each with how many of its recipients read it. */
@Getter
@Setter
public class MailMessageMdnListWrapModel {

	private List<Item> mdnList;
	private PageInfo pageInfo;

	@Getter
	@Setter
	public static class Item {

		private String messageId;
		private String subject;
		private Date sentDate;
		private int total;
		private int read;
	}
}
