/*
 * Queries OAuth clients by whether companyId is null: null means a system client, a value a
 * company client. The paged company searches match the name or client id as a substring, ignoring
 * case.
 */
package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.OAuthClient;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface OAuthClientRepository extends JpaRepository<OAuthClient, Long> {

	/**
	 * One client or null; clientId is unique in the table.
	 */
	OAuthClient findByClientId(String clientId);

	List<OAuthClient> findByCompanyIdIsNull();

	List<OAuthClient> findByCompanyIdIsNotNull();

	Page<OAuthClient> findByCompanyIdIsNull(Pageable pageable);

	Page<OAuthClient> findByCompanyId(Long companyId, Pageable pageable);

	Page<OAuthClient> findByCompanyIdAndNameContainingIgnoreCase(Long companyId, String name, Pageable pageable);

	Page<OAuthClient> findByCompanyIdAndClientIdContainingIgnoreCase(Long companyId, String clientId, Pageable pageable);
}
