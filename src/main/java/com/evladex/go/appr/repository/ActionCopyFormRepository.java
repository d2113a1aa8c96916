/*
 * Stores action copy templates and pages through them by their owning company.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ActionCopyForm;

public interface ActionCopyFormRepository extends JpaRepository<ActionCopyForm, Long> {

	Page<ActionCopyForm> findByCompanyId(Long companyId, Pageable pageable);
}
