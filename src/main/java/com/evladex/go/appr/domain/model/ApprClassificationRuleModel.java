package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A classification rule: the folder (of its owner, a user or a department) that its form's
 * completed documents whose title holds its keyword are filed in.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprClassificationRuleModel {
	private Long id;
	private Long ownerId;
	private Long folderId;
	private String folderName;
	private Long formId;
	private String keyword;
	private int seq;
}
