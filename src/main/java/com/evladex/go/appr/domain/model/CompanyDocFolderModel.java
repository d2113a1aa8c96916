package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of the company document archive.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyDocFolderModel {

	private Long id;

	private String name;

	private Long parentId;

	private int sortOrder;
}
