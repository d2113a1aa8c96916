/*
 * Each setting is its own CompanyConfig row, found by company, the SECURITY type and the setting
 * name; the two private helpers do every read and write. The class is read-only transactional and
 * save overrides it, so the four writes share one transaction.
 */
package com.evladex.go.core.service;

import java.security.GeneralSecurityException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.model.SsoConfigModel;
import com.evladex.go.core.exception.ServiceRuntimeException;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * A company's single sign-on settings, kept as its SECURITY settings "sso_use",
 * "sso_cookie_name", "sso_crypto_algorithm" and "sso_crypto_key".
 */
@Service
@Transactional(readOnly = true)
public class SsoConfigManager {

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	/** The company's settings; null when it has none. */
	public SsoConfigModel get(Long companyId) {
		// Only the sso_use row decides whether settings exist; other missing rows just leave their
		// fields null.
		if (get(companyId, "sso_use") == null) {
			return null;
		}
		SsoConfigModel model = new SsoConfigModel();
		// Only "on", in any letter case, turns SSO on; any other stored value means off. This
		// repeats the sso_use query.
		model.setUse("on".equalsIgnoreCase(get(companyId, "sso_use")));
		model.setCookieName(get(companyId, "sso_cookie_name"));
		model.setCryptoAlgorithm(get(companyId, "sso_crypto_algorithm"));
		model.setCryptoKey(get(companyId, "sso_crypto_key"));
		return model;
	}

	/** Saves the settings; when on, the cookie name is needed and the key must work with the algorithm. */
	@Transactional
	public void save(Long companyId, SsoConfigModel model) {
		if (model == null) {
			throw new ServiceRuntimeException("no sso settings");
		}
		// Checks run only when SSO is on, so switching it off stores whatever cookie name,
		// algorithm and key came in, nulls included.
		if (model.isUse()) {
			if (StringUtil.isEmpty(model.getCookieName())) {
				throw new ServiceRuntimeException("no sso cookie name");
			}
			try {
				// A trial encryption of a fixed text makes a bad algorithm or key fail here,
				// before any row is written, so the stored settings stay as they were.
				SecureUtil.encrypt(model.getCryptoAlgorithm(), model.getCryptoKey(), "check");
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				throw new ServiceRuntimeException("the key does not work with " + model.getCryptoAlgorithm(), e);
			}
		}
		save(companyId, "sso_use", model.isUse() ? "on" : "off");
		save(companyId, "sso_cookie_name", model.getCookieName());
		// The algorithm is stored uppercased, so "aes" is saved as "AES", while the check above
		// used it as given.
		save(companyId, "sso_crypto_algorithm", model.getCryptoAlgorithm() == null ? null : model.getCryptoAlgorithm().toUpperCase());
		save(companyId, "sso_crypto_key", model.getCryptoKey());
	}

	private String get(Long companyId, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SECURITY, name);
		return config == null ? null : config.getConfigValue();
	}

	/**
	 * Updates the existing row or creates a new one, so each name keeps at most the one row this
	 * code writes; a null value is stored as null.
	 */
	private void save(Long companyId, String name, String value) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SECURITY, name);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(companyId);
			config.setConfigType(CompanyConfig.ConfigType.SECURITY);
			config.setConfigName(name);
		}
		config.setConfigValue(value);
		companyConfigRepository.save(config);
	}
}
