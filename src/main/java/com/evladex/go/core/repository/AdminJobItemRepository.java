/*
 * Reads the items of an admin job, either paged or as a whole list, optionally narrowed to one
 * status or to given item ids.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AdminJobItem;

public interface AdminJobItemRepository extends JpaRepository<AdminJobItem, Long> {

	Page<AdminJobItem> findByJobId(Long jobId, Pageable pageable);

	Page<AdminJobItem> findByJobIdAndStatus(Long jobId, AdminJobItem.ItemStatus status, Pageable pageable);

	List<AdminJobItem> findByJobIdAndStatus(Long jobId, AdminJobItem.ItemStatus status);

	/**
	 * Ids that are not in the job are left out, so the result can be shorter than ids.
	 */
	List<AdminJobItem> findByJobIdAndIdIn(Long jobId, Collection<Long> ids);

	List<AdminJobItem> findByJobId(Long jobId);
}
