/*
 * Finds registrations by company and product, by company, or by the store's application id.
 */
package com.evladex.go.store.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.store.domain.StoreRegistration;

public interface StoreRegistrationRepository extends JpaRepository<StoreRegistration, Long> {

	/**
	 * The unique constraint on companyId and productId allows at most one match; null before any
	 * registration.
	 */
	StoreRegistration findByCompanyIdAndProductId(Long companyId, Long productId);

	List<StoreRegistration> findByCompanyId(Long companyId);

	StoreRegistration findByStoreApplyId(String storeApplyId);
}
