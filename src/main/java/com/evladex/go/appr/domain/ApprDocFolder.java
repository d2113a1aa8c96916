package com.evladex.go.appr.domain;

import java.util.Date;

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
 * A folder of a department (ownerId is the department) or of a user (ownerId is the user); its
 * documents are ApprFolderDoc rows of the same folder type.
 */
@Entity
@Table(name = "go_appr_doc_folders")
@Getter
@Setter
@NoArgsConstructor
public class ApprDocFolder {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	private ApprFolderDoc.FolderType folderType;

	private Long ownerId;

	private String name;

	private String description;

	private int sortOrder;

	private Date createdAt = new Date();
}
