package com.evladex.go.webfolder.model;

import com.evladex.go.webfolder.WebfolderType;

import lombok.Getter;
import lombok.Setter;

/** Items of a web folder: its type, its path there, for a shared one its owner (sharedUserSeq), and its files (uids). */
@Getter
@Setter
public class WebfolderFileCondModel {

	private WebfolderType type = WebfolderType.USER;
	private String path = "/";
	private long sharedUserSeq;
	private String sroot;
	private long[] uids;
}
