/*
 * Spring Data access to the log entries of a task, paged with the newest id first, and removal of
 * all entries of a task.
 */
package com.evladex.go.task.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskLog;

public interface TaskLogRepository extends JpaRepository<TaskLog, Long> {

	Page<TaskLog> findByTaskIdOrderByIdDesc(Long taskId, Pageable pageable);

	void deleteByTaskId(Long taskId);
}
