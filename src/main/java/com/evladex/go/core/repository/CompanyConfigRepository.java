/*
 * Reads a company's config entries, either all of them or one by config type and name.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.CompanyConfig;

public interface CompanyConfigRepository extends JpaRepository<CompanyConfig, Long> {

	/**
	 * Null when the company has no entry of that type and name.
	 */
	CompanyConfig findByCompanyIdAndConfigTypeAndConfigName(Long companyId, CompanyConfig.ConfigType configType, String configName);

	java.util.List<CompanyConfig> findByCompanyId(Long companyId);
}
