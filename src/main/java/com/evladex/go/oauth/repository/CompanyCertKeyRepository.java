/*
 * Looks up the cert key row of a company by its id, null when absent.
 */
package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.CompanyCertKey;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CompanyCertKeyRepository extends JpaRepository<CompanyCertKey, Long> {

	CompanyCertKey findByCompanyId(Long companyId);
}
