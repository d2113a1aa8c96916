package com.evladex.go.appr.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of a user, with how many documents it holds.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserDocFolderModel {
	private Long folderId;
	private String folderName;
	private String description;
	private Long userId;
	private int sortOrder;
	private long docCount;
}
