/*
 * Finds company groups by part of their name, paged, or finds the group that lists a given company
 * among its company ids.
 */
package com.evladex.go.core.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.core.domain.CompanyGroup;

public interface CompanyGroupRepository extends JpaRepository<CompanyGroup, Long> {

	/**
	 * Matches anywhere in the name and ignores case, so "sales" finds "North Sales".
	 */
	Page<CompanyGroup> findByNameContainingIgnoreCase(String name, Pageable pageable);

	/** The group the company is in; null if none. */
	@Query("select g from CompanyGroup g where ?1 member of g.companyIds")
	CompanyGroup findByCompanyId(Long companyId);
}
