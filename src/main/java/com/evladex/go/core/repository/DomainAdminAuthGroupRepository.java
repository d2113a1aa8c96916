/*
 * Finds a company's admin permission groups: all of them, the default one, or one by name.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.DomainAdminAuthGroup;

public interface DomainAdminAuthGroupRepository extends JpaRepository<DomainAdminAuthGroup, Long> {

	/** The company's groups, the default one first. */
	List<DomainAdminAuthGroup> findByCompanyIdOrderByDefaultGroupDescNameAscIdAsc(Long companyId);

	/**
	 * Takes the first match, so several default groups still give a single result.
	 */
	DomainAdminAuthGroup findFirstByCompanyIdAndDefaultGroupTrue(Long companyId);

	/**
	 * Matches the name ignoring case, so "Managers" finds "managers".
	 */
	DomainAdminAuthGroup findFirstByCompanyIdAndNameIgnoreCase(Long companyId, String name);
}
