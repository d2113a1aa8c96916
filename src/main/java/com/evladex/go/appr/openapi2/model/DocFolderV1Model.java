package com.evladex.go.appr.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user folder: its name and its owner.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocFolderV1Model {

	private Long folderId;

	private String folderName;

	private Long ownerId;

	private String ownerName;
}
