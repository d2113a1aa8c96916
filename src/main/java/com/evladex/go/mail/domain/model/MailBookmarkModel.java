package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A bookmark of the mailbox: a folder, a default folder, a tag or a search, by its value. */
@Getter
@Setter
public class MailBookmarkModel {

	private Long id;
	private String bookmarkType;
	private String bookmarkName;
	private String bookmarkValue;
	private int rowNum;
}
