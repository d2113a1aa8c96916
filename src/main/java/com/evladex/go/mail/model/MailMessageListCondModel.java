package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** Which messages to list: a folder ("all" for every folder but Trash and Spam), a flag (U unseen, S seen, F flagged, A answered, T attached, L to myself), a date range (yyyyMMdd or TODAYS/TODAYE, YESTERDAYS/YESTERDAYE), a keyword, a tag; the page (from 1) and its size. */
@Getter
@Setter
public class MailMessageListCondModel {

	private String folder = "INBOX";
	private int page = 1;
	private int offset = 20;
	private String keyWord;
	private String sortBy = "date";
	private String sortDir = "desc";
	private String flag;
	private boolean advancedSearch;
	private String sdate;
	private String edate;
	private String extFolder;
	private String extType;
	private boolean mobile;
	private Integer tagId;
	private String sharedFlag;
	private String sharedFolderName;
	private Long sharedUserSeq;
}
