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
 * Whether a user's or department's classification rules are in use (they are, until it says not).
 */
@Entity
@Table(name = "go_appr_classification_owners")
@Getter
@Setter
@NoArgsConstructor
public class ApprClassificationRuleOwner {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	private ApprFolderDoc.FolderType ownerType;

	private Long ownerId;

	private boolean useRule = true;
}
