package com.evladex.go.appr.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whom a folder is shared with: a user, or a department's members.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocFolderShareModel {
	private Long id;
	private Long folderId;
	private Long userId;
	private String userName;
	private Long deptId;
	private String deptName;
}
