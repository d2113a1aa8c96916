package com.evladex.go.core.service;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * Reads a company's settings.
 */
@Service
@Transactional(readOnly = true)
public class CompanyConfigManager {

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	public Optional<CompanyConfig> get(Company company, CompanyConfig.ConfigType type, String name) {
		if (company == null || company.getId() == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(company.getId(), type, name));
	}
}
