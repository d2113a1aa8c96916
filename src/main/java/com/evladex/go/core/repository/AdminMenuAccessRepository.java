/*
 * Tracks each user's access to admin menus: one record per user and menu key, favourite flags, and
 * times of recent visits.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AdminMenuAccess;

public interface AdminMenuAccessRepository extends JpaRepository<AdminMenuAccess, Long> {

	AdminMenuAccess findByUserIdAndAdminMenuKey(Long userId, String adminMenuKey);

	List<AdminMenuAccess> findByUserIdAndFavoriteTrueOrderByAdminMenuKeyAsc(Long userId);

	/**
	 * The ten most recently accessed menus of the user in one company at most. Records with no
	 * access time are left out.
	 */
	List<AdminMenuAccess> findTop10ByUserIdAndCompanyIdAndLastAccessedAtIsNotNullOrderByLastAccessedAtDesc(Long userId, Long companyId);
}
