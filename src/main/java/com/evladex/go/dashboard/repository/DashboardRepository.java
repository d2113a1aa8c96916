/*
 * Spring Data repository for dashboards; its query is derived from the method name.
 */
package com.evladex.go.dashboard.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.dashboard.domain.Dashboard;

public interface DashboardRepository extends JpaRepository<Dashboard, Long> {

	/**
	 * Dashboards of one owner, oldest id first.
	 */
	List<Dashboard> findByOwnerTypeAndOwnerIdOrderByIdAsc(Dashboard.OwnerType ownerType, Long ownerId);
}
