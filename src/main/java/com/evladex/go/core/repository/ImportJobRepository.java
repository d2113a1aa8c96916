package com.evladex.go.core.repository;

import org.springframework.data.repository.Repository;

import com.evladex.go.core.domain.AdminJob;

/**
 * Finds the import jobs (admin jobs of the group "IMPORT") of a company.
 */
public interface ImportJobRepository extends Repository<AdminJob, Long> {

	/** The company's latest job of the group and name. */
	AdminJob findFirstByCompanyIdAndJobGroupAndJobNameOrderByIdDesc(Long companyId, String jobGroup, String jobName);
}
