/*
 * Spring Data queries on report folders, by company and reader, by department and by state.
 */
package com.evladex.go.report.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.report.domain.ReportFolder;

public interface ReportFolderRepository extends JpaRepository<ReportFolder, Long> {

	/** The company's folders of the user's departments, and those he made, reports to or views. */
	String READABLE = "select distinct f from ReportFolder f left join f.reporterIds r left join f.viewerIds v where f.companyId = ?1"
			+ " and (r = ?2 or v = ?2 or f.creatorId = ?2 or exists (select m from DeptMember m where m.deptId = f.deptId and m.userId = ?2))";

	/**
	 * Matches every company at once.
	 */
	List<ReportFolder> findByStatusAndReportType(ReportFolder.Status status, ReportFolder.ReportType reportType);

	/**
	 * isFolderClosedCheck asks for a page of one and reads only the total count.
	 */
	@Query(READABLE + " and f.status = ?3")
	Page<ReportFolder> findReadable(Long companyId, Long userId, ReportFolder.Status status, Pageable pageable);

	/**
	 * Returns folders in any state; getSearchReportFoldersIds sorts them into private and
	 * nonprivate.
	 */
	@Query(READABLE)
	List<ReportFolder> findReadable(Long companyId, Long userId);

	/**
	 * Pages the active or inactive folders of several departments at once.
	 */
	Page<ReportFolder> findByDeptIdInAndStatus(Collection<Long> deptIds, ReportFolder.Status status, Pageable pageable);

	Page<ReportFolder> findByDeptId(Long deptId, Pageable pageable);

	/**
	 * Ties in sortOrder fall back to id, so folders made earlier come first.
	 */
	List<ReportFolder> findByDeptIdOrderBySortOrderAscIdAsc(Long deptId);
}
