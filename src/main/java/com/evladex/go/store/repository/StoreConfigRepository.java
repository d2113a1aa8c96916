/*
 * Reads a company's store settings, as a name-sorted list or singly.
 */
package com.evladex.go.store.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.store.domain.StoreConfig;

public interface StoreConfigRepository extends JpaRepository<StoreConfig, Long> {

	List<StoreConfig> findByCompanyIdOrderByNameAsc(Long companyId);

	/**
	 * Null when absent; several matching rows make the query fail.
	 */
	StoreConfig findByCompanyIdAndName(Long companyId, String name);
}
