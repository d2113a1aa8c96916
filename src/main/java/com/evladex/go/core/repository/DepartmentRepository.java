/*
 * Reads departments, which form a tree through parent ids and are marked deleted by a flag rather
 * than removed. Most finders skip deleted ones and sort by sort order, then name. Others page by
 * company or name fragment, or pick the departments changed since a revision date.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.Department;

public interface DepartmentRepository extends JpaRepository<Department, Long> {

	/** The company's root departments (no parent), in sort order. */
	List<Department> findByCompanyIdAndParentIdIsNullAndDeletedFalseOrderBySortOrderAscNameAsc(Long companyId);

	/**
	 * The live children of one department. Together with the root finder, this walks the tree one
	 * level at a time.
	 */
	List<Department> findByParentIdAndDeletedFalseOrderBySortOrderAscNameAsc(Long parentId);

	List<Department> findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(Long companyId);

	Page<Department> findByCompanyIdAndDeletedFalse(Long companyId, Pageable pageable);

	Page<Department> findByCompanyIdInAndDeletedFalse(Collection<Long> companyIds, Pageable pageable);

	Page<Department> findByCompanyIdInAndDeletedFalseAndNameContainingIgnoreCase(Collection<Long> companyIds, String name, Pageable pageable);

	List<Department> findByCompanyIdAndDeletedFalseAndNameContainingIgnoreCaseOrderByNameAsc(Long companyId, String name);

	/**
	 * Ids may be of any company. The name filter narrows within them, ignoring case.
	 */
	Page<Department> findByIdInAndNameContainingIgnoreCase(Collection<Long> ids, String name, Pageable pageable);

	/**
	 * No deleted filter, so flagged departments changed after the revision come back too. After is
	 * strict: a department updated exactly at the revision is left out.
	 */
	Page<Department> findByCompanyIdAndUpdatedAtAfter(Long companyId, Date revision, Pageable pageable);

	Page<Department> findByCompanyIdInAndUpdatedAtAfter(Collection<Long> companyIds, Date revision, Pageable pageable);

	List<Department> findByCompanyIdInAndUpdatedAtAfter(Collection<Long> companyIds, Date revision);

	/** The company's deleted departments, by name. */
	@org.springframework.data.jpa.repository.Query("select d from Department d where d.companyId = ?1 and d.deleted = true order by d.name")
	List<Department> findByCompanyIdAndDeletedTrue(Long companyId);

	/**
	 * All children, deleted ones included.
	 */
	List<Department> findByParentId(Long parentId);
}
