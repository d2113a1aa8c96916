/*
 * Loads a company's statuses by sortOrder, with id breaking ties so equal orders keep a fixed
 * sequence.
 */
package com.evladex.go.ehr.attnd.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.attnd.domain.AttndCompanyStatus;

public interface AttndCompanyStatusRepository extends JpaRepository<AttndCompanyStatus, Long> {

	List<AttndCompanyStatus> findByCompanyIdOrderBySortOrderAscIdAsc(Long companyId);
}
