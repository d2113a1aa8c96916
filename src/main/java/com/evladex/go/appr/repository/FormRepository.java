/*
 * Lists forms by folder or by company, both in ascending sortOrder, which the form services keep
 * as their ordering.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.Form;

public interface FormRepository extends JpaRepository<Form, Long> {

	List<Form> findByFolderIdOrderBySortOrderAsc(Long folderId);

	List<Form> findByCompanyIdOrderBySortOrderAsc(Long companyId);
}
