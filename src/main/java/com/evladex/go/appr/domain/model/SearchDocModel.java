/*
 * Lombok bean of one search hit: the document's ids, title, number, state and form, its drafter
 * and department, its dates and activity user names.
 */
package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.appr.domain.ApprDocument;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document a search found.
 */
@Getter
@Setter
@NoArgsConstructor
public class SearchDocModel {

	private Long id;

	private Long companyId;

	private String title;

	private String docNum;

	private ApprDocument.Status status;

	private Long formId;

	private String formName;

	private Long drafterId;

	private String drafterName;

	private Long drafterDeptId;

	private String drafterDeptName;

	private Date draftedAt;

	private Date completedAt;

	/**
	 * Starts as an empty list, so a hit with no names gives an empty list rather than null.
	 */
	private List<String> activityUserNames = new ArrayList<>();
}
