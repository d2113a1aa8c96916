/*
 * Finds store products by their unique code or lists them by name.
 */
package com.evladex.go.store.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.store.domain.StoreProduct;

public interface StoreProductRepository extends JpaRepository<StoreProduct, Long> {

	/**
	 * Null when no product has the code.
	 */
	StoreProduct findByCode(String code);

	List<StoreProduct> findAllByOrderByNameAsc();
}
