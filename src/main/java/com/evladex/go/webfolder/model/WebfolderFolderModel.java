package com.evladex.go.webfolder.model;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A folder to list (its type "user", "group" or "share", its path, for a shared one its owner
 * userSeq; the sorting, page and keyword), and what it holds: its folders, a page of its files
 * and their total. For "share" without an owner, the folders shared with the user.
 */
@Getter
@Setter
public class WebfolderFolderModel {

	private Long userSeq;
	private String path;
	private String type;
	private String nodeNum;
	private String sortby;
	private String sortDir;
	private int currentPage;
	private int pageBase;
	private String folderAuth;
	private String keyWord;
	private String sroot;
	private String fullPath;
	private List<Entry> folderList;
	private List<Entry> fileList;
	private int total;

	/** A folder or file: uid (of a file), name, path (of a folder), size, last change; of a shared folder, its owner. */
	@Getter
	@Setter
	public static class Entry {

		private long uid;
		private String name;
		private String path;
		private long size;
		private Date updatedAt;
		private Long ownerId;
	}
}
