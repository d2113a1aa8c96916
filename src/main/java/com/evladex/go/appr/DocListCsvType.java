package com.evladex.go.appr;

/**
 * The document lists a CSV export can hold; each names the list fields (columns) of its folder type.
 */
public enum DocListCsvType {
	USER_DRAFT("DRAFT"), USER_DRAFT_TEMP("TEMPSAVE"), USER_APPROVAL("APPROVE"), USER_VIEWER("VIEWER"), USER_RECEPTION("RECEPTION"),
	TODO_RECEPTION("RECEPTION"), USER_SEND("SEND"), USER_OFFICIAL("OFFICIAL"), USER_FOLDER("FOLDER"), MANAGE("MANAGE"),
	ADMIN_MANAGE("MANAGE"), COMPANY_OFFICIAL("OFFICIAL"), COMPANY_ALL("FOLDER"), COMPANY_FOLDER("FOLDER"), DEPT_FOLDER("FOLDER"),
	DEPT_DRAFT("DRAFT"), DEPT_RECEPTION("RECEPTION"), DEPT_REFERENCE("VIEWER"), DEPT_OFFICIAL("OFFICIAL");

	private final String docFolderType;

	private DocListCsvType(String docFolderType) {
		this.docFolderType = docFolderType;
	}

	public String getDocFolderType() {
		return docFolderType;
	}
}
