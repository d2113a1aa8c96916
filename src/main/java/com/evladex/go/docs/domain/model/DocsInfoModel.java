package com.evladex.go.docs.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as its reader sees it: the version asked for, its folder and how many versions it has.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocsInfoModel {

	private Long id;

	private Long folderId;

	private String folderName;

	private int versionCount;

	private DocsModel docs;
}
