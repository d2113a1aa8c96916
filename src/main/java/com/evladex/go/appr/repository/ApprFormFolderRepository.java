/*
 * Lists a company's form folders in ascending sortOrder; AllianceApprFormService uses the first
 * one when no folder is named.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprFormFolder;

public interface ApprFormFolderRepository extends JpaRepository<ApprFormFolder, Long> {

	List<ApprFormFolder> findByCompanyIdOrderBySortOrderAsc(Long companyId);
}
