/*
 * Reads a company's mail and storage quotas from its SITE CompanyConfig rows and returns them
 * together in one model. getNumber looks up and parses each quota separately.
 */
package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.model.BaseCompanyConfigModel;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * Reads and changes the company settings that ConfigProvider does not cover.
 */
@Service
@Transactional(readOnly = true)
public class ConfigManager {

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	/**
	 * The company's quotas (SITE "mail_quota" and "storage_quota", in MB; 0 when unset).
	 */
	public BaseCompanyConfigModel getBaseCompanyConfig(Long companyId) {
		BaseCompanyConfigModel model = new BaseCompanyConfigModel();
		model.setCompanyId(companyId);
		model.setMailQuota(getNumber(companyId, "mail_quota"));
		model.setStorageQuota(getNumber(companyId, "storage_quota"));
		return model;
	}

	private long getNumber(Long companyId, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, name);
		try {
			// A missing row, a null value or text that is not a whole number, such as "" or
			// "10.5", gives 0, so no parse error reaches the caller. A stored "2048" gives 2048.
			return config == null ? 0 : Long.parseLong(config.getConfigValue());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
