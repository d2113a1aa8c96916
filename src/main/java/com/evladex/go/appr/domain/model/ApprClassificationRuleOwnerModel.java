package com.evladex.go.appr.domain.model;

import com.evladex.go.appr.domain.ApprFolderDoc;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The owner of classification rules (a user or a department) and whether its rules are in use.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprClassificationRuleOwnerModel {
	private ApprFolderDoc.FolderType ownerType;
	private Long ownerId;
	private boolean useRule = true;
}
