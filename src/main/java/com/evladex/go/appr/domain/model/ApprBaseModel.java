package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What an outside (alliance) system sends: a form by its code (name, folder and template when it
 * makes one), or the content of a document a user of the company is to draft from the form.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprBaseModel {

	private Long companyId;

	private String formCode;

	private String formName;

	private Long folderId;

	/** The form's template, or the document's body. */
	private String content;

	private String title;

	/** The user who drafts the document (his login id). */
	private String loginId;
}
