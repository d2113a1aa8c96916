/*
 * Reads a company's master entries, either all of them or those of one master type, and deletes a
 * company's entries of one type at once.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprMaster;

public interface ApprMasterRepository extends JpaRepository<ApprMaster, Long> {

	List<ApprMaster> findByCompanyId(Long companyId);

	List<ApprMaster> findByCompanyIdAndMasterType(Long companyId, ApprMaster.MasterType masterType);

	void deleteByCompanyIdAndMasterType(Long companyId, ApprMaster.MasterType masterType);
}
