package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A mail folder (uid: its UIDVALIDITY) with its counts; for a shared one, its owner. */
@Getter
@Setter
public class MailFolderModel {

	private String fullName;
	private String name;
	private long uid;
	private int total;
	private int unseen;
	private Long sharedUserSeq;
	private String sharedUserName;
	/** The days the folder keeps its mail; null: for ever. */
	private Long agingDay;
}
