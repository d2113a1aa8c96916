/*
 * Stores document comments and returns those of one document sorted by ascending id.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprComment;

public interface ApprCommentRepository extends JpaRepository<ApprComment, Long> {

	List<ApprComment> findByDocumentIdOrderByIdAsc(Long documentId);
}
