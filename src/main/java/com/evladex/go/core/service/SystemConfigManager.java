package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The mail server's settings as the system keeps them: a setting of a section (e.g.
 * "smtp/mtaadmin") is the system setting named section + "/" + key.
 */
@Service
public class SystemConfigManager {

	@Autowired
	private ConfigProvider configProvider;

	/** The setting's value, or null when it is not set. */
	public String getSystemConfigValue(String section, String key) {
		return configProvider.getServiceConfig(section + "/" + key);
	}
}
