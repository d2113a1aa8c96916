/*
 * Mutable Lombok bean carrying a document's own columns; DocInfoModel and OfficialDocModel hold it
 * as their document part.
 */
package com.evladex.go.appr.domain.model;

import java.util.Date;

import com.evladex.go.appr.domain.ApprDocument;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document's own fields; docBodyContent is its body.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentModel {

	private Long id;

	private Long formId;

	private String formName;

	private String title;

	private String docBodyContent;

	private ApprDocument.Status status;

	private String docNum;

	/**
	 * Boxed, so it may be null, unlike the primitive useParallelAgreement below, which defaults to
	 * false.
	 */
	private Integer securityLevel;

	private boolean useParallelAgreement;

	private Long drafterId;

	private String drafterName;

	private Long drafterDeptId;

	private String drafterDeptName;

	private Date draftedAt;

	private Date completedAt;

	private Date createdAt;

	private Date updatedAt;
}
