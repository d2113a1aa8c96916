/*
 * Builds the backup settings of a user's company. It looks the user up, then reads each setting as
 * a SITE company config row through the repository. A missing or unparseable row falls back to its
 * default.
 */
package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CompanyDataBackupConfigModel;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * A company's data backup settings: the SITE settings "data_backup_use" (off by default),
 * "data_backup_period_days" (7) and "data_backup_keep_count" (3).
 */
@Service
@Transactional(readOnly = true)
public class CompanyDataBackupManager {

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	/** The backup settings of the user's company. */
	public CompanyDataBackupConfigModel getDataBackupConfig(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			// The user is checked before any setting is read, so an unknown id reads no config
			// rows.
			throw new NotFoundException("user not found: " + userId);
		}
		Long companyId = user.getCompanyId();
		CompanyDataBackupConfigModel model = new CompanyDataBackupConfigModel();
		model.setCompanyId(companyId);
		// Only "on", in any letter case, turns backup on; a missing row gives null, which compares
		// false and leaves it off.
		model.setUse("on".equalsIgnoreCase(get(companyId, "data_backup_use")));
		model.setPeriodDays(getInt(companyId, "data_backup_period_days", 7));
		model.setKeepCount(getInt(companyId, "data_backup_keep_count", 3));
		return model;
	}

	private String get(Long companyId, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, name);
		return config == null ? null : config.getConfigValue();
	}

	private int getInt(Long companyId, String name, int defaultValue) {
		try {
			String value = get(companyId, name);
			// The value is trimmed before parsing, so " 14 " gives 14. A blank or non-numeric
			// value such as "abc" throws NumberFormatException and falls back to the default. Zero
			// or negative numbers are returned as parsed.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
