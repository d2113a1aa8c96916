/*
 * Records one agreed-or-not answer per company, user and product, where a null product stands for
 * the store's own terms. Reads and writes find the row through the same lookup, so a save updates
 * the row a later check reads.
 */
package com.evladex.go.store.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.store.domain.StoreUserTerm;
import com.evladex.go.store.repository.StoreProductRepository;
import com.evladex.go.store.repository.StoreUserTermRepository;

/**
 * Users' agreements to the terms of use of the store (no product) and of its products.
 */
@Service
@Transactional
public class StoreUserTermWebService {

	@Autowired
	private StoreUserTermRepository termRepository;

	@Autowired
	private StoreProductRepository productRepository;

	@Transactional(readOnly = true)
	public Boolean isStoreUserTermAgreed(Long companyId, Long userId, Long productId) {
		StoreUserTerm term = find(companyId, userId, productId);
		// No stored answer counts as not agreed.
		return term != null && term.isAgreed();
	}

	/** Saves the user's answer and returns it. */
	public Boolean saveStoreUserTerm(Long companyId, Long userId, Long productId, boolean agreed) {
		// A null product skips the check, because it names the store's own terms.
		if (productId != null && !productRepository.exists(productId)) {
			throw new NotFoundException("no such product");
		}
		StoreUserTerm term = find(companyId, userId, productId);
		// On a first answer a new row is made, keyed like the lookup, so a later find returns it.
		if (term == null) {
			term = new StoreUserTerm();
			term.setCompanyId(companyId);
			term.setUserId(userId);
			term.setProductId(productId);
		}
		term.setAgreed(agreed);
		term.setUpdatedAt(new Date());
		return termRepository.save(term).isAgreed();
	}

	private StoreUserTerm find(Long companyId, Long userId, Long productId) {
		// A null product goes to the IsNull query, which matches only rows that have no product.
		return productId == null ? termRepository.findByCompanyIdAndUserIdAndProductIdIsNull(companyId, userId)
				: termRepository.findByCompanyIdAndUserIdAndProductId(companyId, userId, productId);
	}
}
