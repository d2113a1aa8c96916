/*
 * Lists a company's custom user profile fields, either all of them or only the displayed ones.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.CustomUserProfileConfig;

public interface CustomUserProfileConfigRepository extends JpaRepository<CustomUserProfileConfig, Long> {

	/**
	 * Sorted by sort order, with id breaking ties between fields of equal order.
	 */
	List<CustomUserProfileConfig> findByCompanyIdAndDisplayedTrueOrderBySortOrderAscIdAsc(Long companyId);

	List<CustomUserProfileConfig> findByCompanyIdOrderBySortOrderAscIdAsc(Long companyId);

	/**
	 * Ignores sort order and gives displayed fields in id order only.
	 */
	List<CustomUserProfileConfig> findByCompanyIdAndDisplayedTrueOrderByIdAsc(Long companyId);
}
