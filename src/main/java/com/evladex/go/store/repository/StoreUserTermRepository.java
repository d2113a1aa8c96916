/*
 * Finds a user's answer to one product's terms or to the store's own terms.
 */
package com.evladex.go.store.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.store.domain.StoreUserTerm;

public interface StoreUserTermRepository extends JpaRepository<StoreUserTerm, Long> {

	StoreUserTerm findByCompanyIdAndUserIdAndProductId(Long companyId, Long userId, Long productId);

	/**
	 * Store-wide terms are the rows whose productId is null.
	 */
	StoreUserTerm findByCompanyIdAndUserIdAndProductIdIsNull(Long companyId, Long userId);
}
