/*
 * Spring Data queries for task activities, derived from the method names: the activities of one
 * task with the oldest id first, or the activities of many tasks at once.
 */
package com.evladex.go.task.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskActivity;

public interface TaskActivityRepository extends JpaRepository<TaskActivity, Long> {

	List<TaskActivity> findByTaskIdOrderByIdAsc(Long taskId);

	List<TaskActivity> findByTaskIdIn(Collection<Long> taskIds);
}
