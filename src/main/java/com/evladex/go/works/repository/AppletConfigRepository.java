/*
 * Spring Data JPA repository of typed applet and user settings. Each finder orders by sortOrder,
 * then by id, so settings with equal sortOrder still come back in a fixed order.
 */
package com.evladex.go.works.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.works.domain.AppletConfig;

public interface AppletConfigRepository extends JpaRepository<AppletConfig, Long> {

	List<AppletConfig> findByTypeAndAppletIdOrderBySortOrderAscIdAsc(AppletConfig.Type type, Long appletId);

	List<AppletConfig> findByTypeAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type type, Long userId);

	/**
	 * Filtering on both applet and user gives one user's setting for one applet, such as the
	 * ACCESSED time. Callers take the first match.
	 */
	List<AppletConfig> findByTypeAndAppletIdAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type type, Long appletId, Long userId);

	void deleteByAppletIdIn(List<Long> appletIds);
}
