/*
 * Stores document participants, read per document in id order or per type and department newest
 * first, deleted per document or per type, and counted by type and status across several
 * departments.
 */
package com.evladex.go.appr.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprParticipant;

public interface ApprParticipantRepository extends JpaRepository<ApprParticipant, Long> {

	List<ApprParticipant> findByDocumentIdOrderByIdAsc(Long documentId);

	List<ApprParticipant> findByTypeAndDeptIdOrderByIdDesc(ApprParticipant.Type type, Long deptId);

	void deleteByDocumentIdAndType(Long documentId, ApprParticipant.Type type);

	void deleteByDocumentId(Long documentId);

	long countByTypeAndStatusAndDeptIdIn(ApprParticipant.Type type, ApprParticipant.Status status, Collection<Long> deptIds);
}
