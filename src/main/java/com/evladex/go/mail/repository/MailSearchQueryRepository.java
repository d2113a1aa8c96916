/*
 * Spring Data access to MailSearchQuery rows, keyed by email and an Integer id.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailSearchQuery;

public interface MailSearchQueryRepository extends JpaRepository<MailSearchQuery, Integer> {

	List<MailSearchQuery> findByEmailOrderById(String email);
	/**
	 * Matching on email as well as id leaves alone any listed id that belongs to another address.
	 */
	void deleteByIdInAndEmail(List<Integer> ids, String email);
}
