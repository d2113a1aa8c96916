package com.evladex.go.core.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.model.WebAccessSiteConfigModel;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Each site's web access restriction, kept as the company's SECURITY settings "web_access_use"
 * ("on"/"off") and "web_access_ips" (comma separated); the system setting "web_access_site_config"
 * says whether sites may restrict access at all.
 */
@Component
@Transactional(readOnly = true)
public class WebAccessSiteConfigManager {

	static final String USE = "web_access_use";
	static final String IPS = "web_access_ips";
	static final String SYSTEM_SWITCH = "web_access_site_config";

	/** An IPv4 or IPv6 address, or a prefix of one ending with '*'. */
	private static final Pattern ADDRESS = Pattern.compile("[0-9A-Fa-f.:]+\\*?|\\*");

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private ConfigProvider configProvider;

	/** Saves the company's restriction; each allowed address must be an address or a prefix with '*'. */
	@Transactional
	public void saveWebAccessSiteConfig(Long companyId, WebAccessSiteConfigModel model) {
		if (model == null) {
			throw new BadRequestException("no web access config");
		}
		List<String> ips = new ArrayList<>();
		for (String ip : model.getAllowedIps() == null ? new ArrayList<String>() : model.getAllowedIps()) {
			String entry = ip == null ? "" : ip.trim();
			if (entry.isEmpty()) {
				continue;
			}
			if (!ADDRESS.matcher(entry).matches()) {
				throw new BadRequestException("not an address: " + entry);
			}
			if (!ips.contains(entry)) {
				ips.add(entry);
			}
		}
		if (model.isUse() && ips.isEmpty()) {
			throw new BadRequestException("an access restriction needs an allowed address");
		}
		save(companyId, USE, model.isUse() ? "on" : "off");
		save(companyId, IPS, String.join(",", ips));
	}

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

	public WebAccessSiteConfigModel getWebAccessSiteConfig(Long companyId) {
		WebAccessSiteConfigModel model = new WebAccessSiteConfigModel();
		model.setUse("on".equalsIgnoreCase(get(companyId, USE)));
		String ips = get(companyId, IPS);
		if (StringUtil.isNotEmpty(ips)) {
			model.setAllowedIps(Arrays.stream(ips.split(",")).map(String::trim).filter(StringUtil::isNotEmpty).collect(Collectors.toList()));
		}
		return model;
	}

	private String get(Long companyId, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SECURITY, name);
		return config == null ? null : config.getConfigValue();
	}

	/** Whether sites may restrict web access (the system setting is "on"). */
	public boolean useWebAccessSiteConfig() {
		return "on".equalsIgnoreCase(configProvider.getServiceConfig(SYSTEM_SWITCH));
	}

	/**
	 * Whether the address may reach the company's site: yes unless sites may restrict access and
	 * the company's restriction is on without the address among its allowed ones.
	 */
	public boolean isAccessAllowIp(Long companyId, String ip) {
		if (companyId == null || !useWebAccessSiteConfig()) {
			return true;
		}
		WebAccessSiteConfigModel config = getWebAccessSiteConfig(companyId);
		if (!config.isUse() || config.getAllowedIps().isEmpty()) {
			return true;
		}
		return ip != null && config.getAllowedIps().stream()
				.anyMatch(entry -> entry.endsWith("*") ? ip.startsWith(entry.substring(0, entry.length() - 1)) : entry.equals(ip));
	}
}
