package com.evladex.go.appr.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.appr.domain.ApprActivity;

public interface ApprActivityRepository extends JpaRepository<ApprActivity, Long> {

	List<ApprActivity> findByDocumentIdOrderBySeqAsc(Long documentId);

	void deleteByDocumentId(Long documentId);

	/** Steps of documents in progress, of one of the users, in one of the states. */
	@Query("select count(a) from ApprActivity a, ApprDocument d where a.documentId = d.id and d.status = 'INPROGRESS'"
			+ " and a.userId in ?1 and a.status in ?2")
	long countInProgress(Collection<Long> userIds, Collection<ApprActivity.Status> statuses);
}
