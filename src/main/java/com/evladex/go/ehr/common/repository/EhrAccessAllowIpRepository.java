/*
 * Spring Data query methods over allowed-address rows, split by the workplace id: a null
 * workPlaceId marks a company attendance address, a non-null one a workplace's address.
 */
package com.evladex.go.ehr.common.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.common.domain.EhrAccessAllowIp;

public interface EhrAccessAllowIpRepository extends JpaRepository<EhrAccessAllowIp, Long> {

	/** The attendance addresses of the company. */
	List<EhrAccessAllowIp> findByCompanyIdAndWorkPlaceIdIsNull(Long companyId);

	/**
	 * IpContaining is a substring match on ip, returned one page at a time.
	 */
	Page<EhrAccessAllowIp> findByCompanyIdAndWorkPlaceIdIsNullAndIpContaining(Long companyId, String keyword, Pageable pageable);

	/** The addresses of the company's workplaces. */
	List<EhrAccessAllowIp> findByCompanyIdAndWorkPlaceIdIsNotNull(Long companyId);

	List<EhrAccessAllowIp> findByWorkPlaceId(Long workPlaceId);

	/**
	 * The same workplace lookup as the list form, but returned one page at a time.
	 */
	Page<EhrAccessAllowIp> findByWorkPlaceId(Long workPlaceId, Pageable pageable);
}
