/*
 * Spring Data access to status transitions: those of one issue type, or those leaving one status,
 * in id order, and removal of all transitions of an issue type.
 */
package com.evladex.go.task.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskTransition;

public interface TaskTransitionRepository extends JpaRepository<TaskTransition, Long> {

	List<TaskTransition> findByIssueTypeIdOrderByIdAsc(Long issueTypeId);

	List<TaskTransition> findByFromStatusIdOrderByIdAsc(Long fromStatusId);

	void deleteByIssueTypeId(Long issueTypeId);
}
