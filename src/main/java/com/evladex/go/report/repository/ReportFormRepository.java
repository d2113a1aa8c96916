/*
 * Spring Data queries on report forms: company forms by name, folder forms of the user's
 * departments, and forms by folder.
 */
package com.evladex.go.report.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.report.domain.ReportForm;

public interface ReportFormRepository extends JpaRepository<ReportForm, Long> {

	/**
	 * Like compares with the pattern as given, so the caller supplies any wildcards.
	 */
	Page<ReportForm> findByCompanyIdAndTypeAndNameLikeIgnoreCase(Long companyId, ReportForm.Type type, String name, Pageable pageable);

	/** The forms of the folders of the user's departments whose name is like the pattern. */
	@Query("select f from ReportForm f where f.reportFolder is not null and lower(f.name) like ?2"
			+ " and exists (select m from DeptMember m where m.deptId = f.reportFolder.deptId and m.userId = ?1)")
	Page<ReportForm> findDepartmentForms(Long userId, String name, Pageable pageable);

	/**
	 * Picks the highest id, the newest form saved for the folder, or null when it has none.
	 */
	ReportForm findFirstByReportFolderIdOrderByIdDesc(Long folderId);

	/**
	 * deleteReportFolder deletes what this returns before removing the folder.
	 */
	List<ReportForm> findByReportFolderIdIn(Collection<Long> folderIds);
}
