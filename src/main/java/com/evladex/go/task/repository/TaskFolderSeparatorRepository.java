/*
 * Spring Data access to task folder separators, with a lookup of all separators of one department.
 */
package com.evladex.go.task.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskFolderSeparator;

public interface TaskFolderSeparatorRepository extends JpaRepository<TaskFolderSeparator, Long> {

	List<TaskFolderSeparator> findByDeptId(Long deptId);
}
