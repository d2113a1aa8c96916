package com.evladex.go.docs.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A registered document a search found, with its folder's name.
 */
@Getter
@Setter
@NoArgsConstructor
public class SearchDocsModel extends DocsListModel {

	private String folderName;
}
