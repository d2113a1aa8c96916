/*
 * Stores approval documents and counts a drafter's documents in a given status.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprDocument;

public interface ApprDocumentRepository extends JpaRepository<ApprDocument, Long> {

	long countByDrafterIdAndStatus(Long drafterId, ApprDocument.Status status);
}
