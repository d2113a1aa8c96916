/*
 * Spring Data queries for the statuses of one issue type or several, with each list in the
 * statuses' sort order.
 */
package com.evladex.go.task.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskStatus;

public interface TaskStatusRepository extends JpaRepository<TaskStatus, Long> {

	List<TaskStatus> findByIssueTypeIdOrderBySortOrderAsc(Long issueTypeId);

	List<TaskStatus> findByIssueTypeIdInOrderBySortOrderAsc(Collection<Long> issueTypeIds);
}
