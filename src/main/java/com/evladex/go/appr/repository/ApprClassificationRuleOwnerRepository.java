/*
 * Finds the classification rule owner record for a folder type and owner id; the single-entity
 * return makes a pair that matches several rows fail rather than pick one.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprClassificationRuleOwner;
import com.evladex.go.appr.domain.ApprFolderDoc;

public interface ApprClassificationRuleOwnerRepository extends JpaRepository<ApprClassificationRuleOwner, Long> {

	ApprClassificationRuleOwner findByOwnerTypeAndOwnerId(ApprFolderDoc.FolderType ownerType, Long ownerId);
}
