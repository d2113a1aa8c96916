package com.evladex.go.core.domain.type;

/**
 * A service of a site (company) that its admin can turn off: a SITE company config of this name
 * set to "off" turns it off; it is on otherwise.
 */
public enum SiteServiceCompanyConfig {

	Org("use_org_service"),
	Mobile("use_mobile_service");

	private final String configName;

	SiteServiceCompanyConfig(String configName) {
		this.configName = configName;
	}

	public String getConfigName() {
		return configName;
	}
}
