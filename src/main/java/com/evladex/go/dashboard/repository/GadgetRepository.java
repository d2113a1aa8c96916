/*
 * Spring Data repository for gadgets; each query is derived from its method name.
 */
package com.evladex.go.dashboard.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.dashboard.domain.Gadget;

public interface GadgetRepository extends JpaRepository<Gadget, Long> {

	List<Gadget> findByDashboardIdOrderByBoxNumberAscBoxOrderAsc(Long dashboardId);

	/**
	 * One box in place order, the list that place and renumber rewrite.
	 */
	List<Gadget> findByDashboardIdAndBoxNumberOrderByBoxOrderAsc(Long dashboardId, int boxNumber);

	void deleteBySpecId(Long specId);
}
