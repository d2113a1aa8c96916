/*
 * Spring Data derives each query from its method name; the find gives a user's fields in list
 * order.
 */
package com.evladex.go.contact.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.contact.domain.ContactField;

public interface ContactFieldRepository extends JpaRepository<ContactField, Long> {

	List<ContactField> findByUserIdOrderBySortOrderAsc(Long userId);

	/**
	 * Loads and removes the user's rows, so it needs a running transaction.
	 */
	void deleteByUserId(Long userId);
}
