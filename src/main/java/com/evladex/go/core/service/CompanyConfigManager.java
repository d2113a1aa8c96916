package com.evladex.go.core.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.ProfileItemConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.domain.type.SiteServiceCompanyConfig;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.ProfileItemConfigRepository;
import com.evladex.go.linkage.tmw.service.SecurityCenterWebService;
import com.evladex.go.mail.domain.model.MailDomainConfigModel;

/**
 * Reads a company's settings.
 */
@Service
@Transactional(readOnly = true)
public class CompanyConfigManager {

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private ProfileItemConfigRepository profileItemConfigRepository;

	@Autowired
	private ConfigProvider configProvider;

	public Optional<CompanyConfig> get(Company company, CompanyConfig.ConfigType type, String name) {
		if (company == null || company.getId() == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(company.getId(), type, name));
	}

	/** The company's value of a defined setting, read as its default's class. */
	public Object getConfig(Company company, DefinedCompanyConfig config) {
		return getConfig(company == null ? null : company.getId(), config);
	}

	public Object getConfig(Long companyId, DefinedCompanyConfig config) {
		if (config.getConfigType() == null) {
			return config.toValue(configProvider.getServiceConfig(config.getConfigName()));
		}
		CompanyConfig row = companyId == null ? null
				: companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, config.getConfigType(), config.getConfigName());
		return config.toValue(row == null ? null : row.getConfigValue());
	}

	/** The mail security centre's page of the user (system setting "security_center_url"). */
	public String getSecurityCenterUrl(User user) {
		return StringUtil.nvl(configProvider.getServiceConfig(SecurityCenterWebService.SECURITY_CENTER_URL), SecurityCenterWebService.DEFAULT_SECURITY_CENTER_URL)
				+ "/?email=" + WebUtil.encodeQueryValue(user.getEmail());
	}

	/** Sets a defined company setting (one with a type) of the company. */
	@Transactional
	public void saveConfig(Company company, DefinedCompanyConfig config, String value) {
		CompanyConfig row = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(company.getId(), config.getConfigType(), config.getConfigName());
		if (row == null) {
			row = new CompanyConfig();
			row.setCompanyId(company.getId());
			row.setConfigType(config.getConfigType());
			row.setConfigName(config.getConfigName());
		}
		row.setConfigValue(value);
		companyConfigRepository.save(row);
	}

	/** Whether the company's setting of that type and name is "on". */
	public boolean isOn(Long companyId, CompanyConfig.ConfigType type, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, type, name);
		return config != null && "on".equalsIgnoreCase(config.getConfigValue());
	}

	/** A service is on unless the company's SITE setting of its name is "off". */
	public boolean isServiceOn(Long companyId, SiteServiceCompanyConfig service) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE,
				service.getConfigName());
		return config == null || !"off".equalsIgnoreCase(config.getConfigValue());
	}

	/** Whether a service of the site is on or off. */
	public ServiceState getServiceState(Long companyId, SiteServiceCompanyConfig service) {
		return isServiceOn(companyId, service) ? ServiceState.ON : ServiceState.OFF;
	}

	public enum ServiceState {
		ON, OFF
	}

	/** The site's own settings: its name, mail domain and address. */
	public MailDomainConfigModel getSiteConfigService(Long companyId) {
		Company company = companyId == null ? null : companyRepository.findOne(companyId);
		if (company == null) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		MailDomainConfigModel model = new MailDomainConfigModel();
		model.setCompanyId(company.getId());
		model.setCompanyName(company.getName());
		model.setDomainName(company.getDomainName());
		model.setSiteUrl(company.getSiteUrl());
		return model;
	}

	/** Each profile item of the company and whether it shows (it does unless the company hides it). */
	public Map<String, Boolean> getProfileItemInfos(Company company) {
		Map<String, Boolean> infos = new LinkedHashMap<>();
		CompanyWebService.PROFILE_ITEMS.forEach(name -> infos.put(name, true));
		if (company != null) {
			for (ProfileItemConfig config : profileItemConfigRepository.findByCompanyId(company.getId())) {
				infos.put(config.getItemName(), config.isDisplayed());
			}
		}
		return infos;
	}
}
