package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company folder a search found, with the names of the folders above it.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyDocFolderNodeModel extends CompanyDocFolderModel {
	private String path;
}
