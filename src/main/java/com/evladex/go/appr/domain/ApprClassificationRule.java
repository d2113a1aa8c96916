package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A rule of a user (ownerType USER) or a department (DEPT): a completed document of its form (any,
 * when none) whose title holds its keyword (any, when none) is filed in its folder. The owner's
 * rules are tried in their order; the first that fits files it.
 */
@Entity
@Table(name = "go_appr_classification_rules")
@Getter
@Setter
@NoArgsConstructor
public class ApprClassificationRule {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	private ApprFolderDoc.FolderType ownerType;

	private Long ownerId;

	private Long folderId;

	private Long formId;

	private String keyword;

	private int seq;
}
