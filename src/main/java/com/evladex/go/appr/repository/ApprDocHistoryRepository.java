/*
 * Keeps a document's history entries, which are read in ascending id order and removed all at once
 * per document.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprDocHistory;

public interface ApprDocHistoryRepository extends JpaRepository<ApprDocHistory, Long> {

	List<ApprDocHistory> findByDocumentIdOrderByIdAsc(Long documentId);

	void deleteByDocumentId(Long documentId);
}
