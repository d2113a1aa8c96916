/*
 * Spring Data queries for tasks: by folder or by ids, by creation time for paged index loads,
 * counts by status and by folder, and paged lists of a user's tasks by role. Each of the paged
 * role lists is ordered newest id first.
 */
package com.evladex.go.task.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.task.domain.Task;

public interface TaskRepository extends JpaRepository<Task, Long> {

	List<Task> findByFolderIdOrderByIdDesc(Long folderId);

	List<Task> findByFolderIdInOrderByIdDesc(Collection<Long> folderIds);

	List<Task> findByIdIn(Collection<Long> ids);

	/**
	 * The return type is a List rather than a Page, so the Pageable only limits the rows and no
	 * count query runs.
	 */
	List<Task> findByCreatedAtBetweenOrderByIdAsc(Date from, Date to, Pageable pageable);

	long countByStatusId(Long statusId);

	long countByFolderId(Long folderId);

	/**
	 * The JPQL "member of" test checks the assigneeIds element collection. findReferred and
	 * findApprovable test refererIds and approverIds the same way.
	 */
	@Query("select t from Task t where ?1 member of t.assigneeIds order by t.id desc")
	Page<Task> findAssigned(Long userId, Pageable pageable);

	@Query("select t from Task t where ?1 member of t.refererIds order by t.id desc")
	Page<Task> findReferred(Long userId, Pageable pageable);

	@Query("select t from Task t where t.creatorId = ?1 order by t.id desc")
	Page<Task> findRequested(Long userId, Pageable pageable);

	/** Tasks the user approves that wait in a status an approval leaves. */
	@Query("select t from Task t where ?1 member of t.approverIds and exists (select r from TaskTransition r where r.fromStatusId = t.statusId"
			+ " and r.approval = true) order by t.id desc")
	Page<Task> findApprovable(Long userId, Pageable pageable);

	/**
	 * Matches a task when the user is its creator or appears in any of its assignee, referer or
	 * approver lists.
	 */
	@Query("select t from Task t where t.creatorId = ?1 or ?1 member of t.assigneeIds or ?1 member of t.refererIds or ?1 member of t.approverIds"
			+ " order by t.id desc")
	Page<Task> findAssociated(Long userId, Pageable pageable);
}
