/*
 * Spring Data derives both queries from the method names.
 */
package com.evladex.go.docs.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.docs.domain.CompanyDocsFolder;

public interface CompanyDocsFolderRepository extends JpaRepository<CompanyDocsFolder, Long> {

	List<CompanyDocsFolder> findByCompanyIdOrderBySortOrderAscIdAsc(Long companyId);

	/**
	 * Returns a company's top folders, those with no parent, ordered by sortOrder then id, as a
	 * folder's children are.
	 */
	List<CompanyDocsFolder> findByCompanyIdAndParentIdIsNullOrderBySortOrderAscIdAsc(Long companyId);
}
