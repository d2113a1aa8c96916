package com.evladex.go.mail;

/** The folders that hold the user's notes (mails he keeps for himself). */
public enum NoteFolder {

	GO_NOTE("Notes");

	private final String folderName;

	NoteFolder(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}
}
