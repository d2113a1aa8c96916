package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An official document: the version, its document, and the document as it is sent.
 */
@Getter
@Setter
@NoArgsConstructor
public class OfficialDocModel {

	private OfficialVersionModel version;

	private DocumentModel document;

	private String content;
}
