/*
 * Reads a company's domain codes: by code type, by type and code, or all of them. Also pages codes
 * across several companies.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.DomainCode;

public interface DomainCodeRepository extends JpaRepository<DomainCode, Long> {

	/**
	 * Sorted by sort order, then by name.
	 */
	List<DomainCode> findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(Long companyId, DomainCode.CodeType codeType);

	/**
	 * Null when the code is not defined for that company and type.
	 */
	DomainCode findByCompanyIdAndCodeTypeAndCode(Long companyId, DomainCode.CodeType codeType, String code);

	Page<DomainCode> findByCompanyIdIn(Collection<Long> companyIds, Pageable pageable);

	/**
	 * Same filter as the ordered finder above, but the caller chooses the order.
	 */
	List<DomainCode> findByCompanyIdAndCodeType(Long companyId, DomainCode.CodeType codeType, org.springframework.data.domain.Sort sort);

	List<DomainCode> findByCompanyId(Long companyId);
}
