/*
 * Reads company document folders; the lookup by id and company together returns null for a folder
 * that belongs to another company.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.CompanyDocFolder;

public interface CompanyDocFolderRepository extends JpaRepository<CompanyDocFolder, Long> {

	CompanyDocFolder findByIdAndCompanyId(Long id, Long companyId);

	List<CompanyDocFolder> findByCompanyIdOrderBySortOrderAsc(Long companyId);
}
