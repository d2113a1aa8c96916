/*
 * Pages admin jobs, either the ones whose company id is null or the ones of a single company.
 */
package com.evladex.go.core.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AdminJob;

public interface AdminJobRepository extends JpaRepository<AdminJob, Long> {

	Page<AdminJob> findByCompanyIdIsNull(Pageable pageable);

	Page<AdminJob> findByCompanyId(Long companyId, Pageable pageable);
}
