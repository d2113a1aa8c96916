/*
 * Spring Data access to the per-user mobile documents.
 */
package com.evladex.go.mobile.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mobile.domain.MobileCustomData;
import com.evladex.go.mobile.domain.MobileCustomDataType;

public interface MobileCustomDataRepository extends JpaRepository<MobileCustomData, Long> {

	/**
	 * A derived query that returns null when there is no row; the unique constraint allows at most
	 * one per pair.
	 */
	MobileCustomData findByUserIdAndDataType(Long userId, MobileCustomDataType dataType);
}
