/*
 * Fetches the classification rules of one owner, keyed by folder type and owner id, ordered by
 * ascending seq.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprClassificationRule;
import com.evladex.go.appr.domain.ApprFolderDoc;

public interface ApprClassificationRuleRepository extends JpaRepository<ApprClassificationRule, Long> {

	List<ApprClassificationRule> findByOwnerTypeAndOwnerIdOrderBySeqAsc(ApprFolderDoc.FolderType ownerType, Long ownerId);
}
