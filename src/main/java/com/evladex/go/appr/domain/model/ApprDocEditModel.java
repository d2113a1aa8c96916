package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as its writer sends it: the fields, the line, whom it goes to, and attachments (new
 * ones named by their temp files, kept ones by id). masterChange: a document master changes it.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprDocEditModel extends ApprDocumentModel {

	private boolean masterChange;
}
