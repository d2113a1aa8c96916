package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder (folderType DEPT or USER) and all whom it is shared with.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocFolderShareMetaModel {
	private Long folderId;
	private String folderType;
	private List<DocFolderShareModel> shares = new ArrayList<>();
}
