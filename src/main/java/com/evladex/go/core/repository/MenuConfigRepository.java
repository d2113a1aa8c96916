/*
 * Reads a company's menu configuration entries, filtered by their used, initial, mobile, system
 * and parent flags and mostly ordered by seq.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.MenuConfig;

public interface MenuConfigRepository extends JpaRepository<MenuConfig, Long> {

	/**
	 * The first used entry flagged as the initial menu, or null; with no ordering, which one wins
	 * among several is left to the database.
	 */
	MenuConfig findFirstByCompanyIdAndUsedTrueAndInitMenuTrue(Long companyId);

	MenuConfig findFirstByCompanyIdAndUsedTrueOrderBySeqAsc(Long companyId);

	List<MenuConfig> findByCompanyIdAndUsedTrueAndMobileUseTrueOrderBySeqAsc(Long companyId);

	List<MenuConfig> findByCompanyIdAndUsedTrueAndAppNameIsNullOrderBySeqAsc(Long companyId);

	List<MenuConfig> findByCompanyIdOrderBySeqAsc(Long companyId);

	List<MenuConfig> findByCompanyIdAndSystemMenuTrueAndUsedTrueOrderBySeqAsc(Long companyId);

	/**
	 * Returns top-level entries only; the children of each entry are read separately through
	 * findByParentId.
	 */
	List<MenuConfig> findByCompanyIdAndParentIdIsNullOrderBySeqAsc(Long companyId);

	List<MenuConfig> findByParentId(Long parentId);
}
