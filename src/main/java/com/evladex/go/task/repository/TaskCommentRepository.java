/*
 * Spring Data queries for comments on task activities: the comments of one activity in id order,
 * or the comments of many activities at once.
 */
package com.evladex.go.task.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskComment;

public interface TaskCommentRepository extends JpaRepository<TaskComment, Long> {

	List<TaskComment> findByActivityIdOrderByIdAsc(Long activityId);

	List<TaskComment> findByActivityIdIn(Collection<Long> activityIds);
}
