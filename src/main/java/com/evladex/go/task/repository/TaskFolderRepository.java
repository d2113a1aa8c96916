/*
 * Spring Data queries for task folders of a company or a department, ordered by sort order and
 * then id, and a count of the folders using an issue type.
 */
package com.evladex.go.task.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.task.domain.TaskFolder;

public interface TaskFolderRepository extends JpaRepository<TaskFolder, Long> {

	List<TaskFolder> findByCompanyIdOrderBySortOrderAscIdAsc(Long companyId);

	List<TaskFolder> findByDeptIdOrderBySortOrderAscIdAsc(Long deptId);

	/**
	 * The JPQL "member of" test checks the folder's issueTypeIds collection, so each folder that
	 * lists the type adds one.
	 */
	@Query("select count(f) from TaskFolder f where ?1 member of f.issueTypeIds")
	long countByIssueTypeId(Long issueTypeId);
}
