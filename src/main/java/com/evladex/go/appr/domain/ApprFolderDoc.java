/*
 * JPA entity for go_appr_folder_docs that links a document to a folder by plain ids, and
 * folderType tells which kind of folder folderId names.
 */
package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document filed in a folder of the company, a department or a user.
 */
@Entity
@Table(name = "go_appr_folder_docs")
@Getter
@Setter
@NoArgsConstructor
public class ApprFolderDoc {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as the constant's name, so renaming a FolderType constant would leave existing rows
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private FolderType folderType;

	private Long folderId;

	private Long documentId;

	/**
	 * Also the owner type of classification rules and owners, and the type of ApprDocFolder.
	 */
	public enum FolderType {
		COMPANY, DEPT, USER
	}
}
