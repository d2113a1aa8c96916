package com.evladex.go.appr.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document's general information: its fields and whom it goes to beside its line.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocInfoModel {

	private DocumentModel document;

	private List<ApprUserModel> readers;

	private List<ApprUserModel> references;

	private List<ApprUserModel> receivers;

	private List<ApprUserModel> officials;
}
