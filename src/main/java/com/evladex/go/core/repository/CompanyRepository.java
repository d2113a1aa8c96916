/*
 * Finds companies by UUID, by site URL or by domain name.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.Company;

public interface CompanyRepository extends JpaRepository<Company, Long> {

	Company findByUuid(String uuid);

	/**
	 * Returns a list, so several companies with one site URL don't make the call fail.
	 */
	List<Company> findBySiteUrl(String siteUrl);

	List<Company> findByDomainNameOrderByIdAsc(String domainName);
}
