package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which document management the user may do: of all documents, of the forms' documents, of the
 * company folders and of the official documents.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocManageAuthModel {

	private boolean docManager;

	private boolean formManager;

	private boolean companyFolderManager;

	private boolean officialDocManager;
}
