package com.evladex.go.core.service;

import java.util.Arrays;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.SystemConfig;
import com.evladex.go.core.domain.model.AllianceSystemConfigModel;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.SystemConfigRepository;

/**
 * Reads the system-wide settings kept in the database (go_system_configs), the licence packs the
 * install registered among them, and a company's display settings.
 */
@Service
@Transactional(readOnly = true)
public class ConfigProvider {

	public static final String LICENSE_PACKS = "license_packs";
	public static final String MOBILE_PACK = "MOBILE";
	public static final String ALLIANCE_PACK = "ALLIANCE";

	@Autowired
	private SystemConfigRepository systemConfigRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	public String getServiceConfig(String name) {
		SystemConfig config = systemConfigRepository.findOne(name);
		return config == null ? null : config.getValue();
	}

	@Transactional
	public void saveServiceConfig(String name, String value) {
		systemConfigRepository.save(new SystemConfig(name, value));
	}

	private String getServiceConfig(String name, String defaultValue) {
		String value = getServiceConfig(name);
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	private boolean isOn(String name) {
		return "on".equalsIgnoreCase(getServiceConfig(name)) || "true".equalsIgnoreCase(getServiceConfig(name));
	}

	/**
	 * A licence pack counts only when the install registered it.
	 */
	public boolean hasLicensePack(String pack) {
		String packs = getServiceConfig(LICENSE_PACKS);
		return packs != null && Arrays.stream(packs.split(",")).map(String::trim).anyMatch(pack::equalsIgnoreCase);
	}

	public boolean hasMobilePackLicense() {
		return hasLicensePack(MOBILE_PACK);
	}

	public String getBrandName() {
		return getServiceConfig("brand_name", "GO");
	}

	public String getDefaultDomain() {
		return getServiceConfig("default_domain", "");
	}

	public Locale getInstalledLocale() {
		return Locale.forLanguageTag(getServiceConfig("installed_locale", "en").replace('_', '-'));
	}

	public String getVersion() {
		return getServiceConfig("version", "1.0.0");
	}

	public String getWebRevision() {
		return getServiceConfig("web_revision", "0");
	}

	public String getSystemColorStyle() {
		return getServiceConfig("color_style", "default");
	}

	public String getCompanyColorStyle(Long companyId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.DISPLAY, "color_style");
		return config == null || StringUtil.isEmpty(config.getConfigValue()) ? getSystemColorStyle() : config.getConfigValue();
	}

	public boolean isPasswordSearchFeatureOn() {
		return isOn("password_search");
	}

	public boolean isSessionVerificationOn() {
		return isOn("session_verification");
	}

	public String getOAuthEncryptKey() {
		return getServiceConfig("oauth_encrypt_key");
	}

	public String getDagsAccessPublicKey() {
		return getServiceConfig("dags_access_public_key");
	}

	/**
	 * The alliance system is on only with its licence pack and the switch on.
	 */
	public AllianceSystemConfigModel getAllianceSystemConfig() {
		String ips = getServiceConfig("alliance_system_ips", "");
		return new AllianceSystemConfigModel(hasLicensePack(ALLIANCE_PACK) && isOn("alliance_system"),
				Arrays.stream(ips.split(",")).map(String::trim).filter(StringUtil::isNotEmpty).toArray(String[]::new));
	}
}
