package com.evladex.go.doas.service;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.doas.domain.model.AllianceSystemConfigModel;

/**
 * Where the partner (alliance) system answers: host and port from the system setting
 * "alliance_system_host", by default this machine's localhost:18111. Which companies are linked
 * to it (SITE setting "alliance_system"): only the partner itself, calling from an allowed address
 * of a site with the alliance licence, links or unlinks one.
 */
@Service
public class AllianceSystemConfigService {

	public static final String ALLIANCE_SYSTEM_HOST = "alliance_system_host";
	static final String DEFAULT_HOST = "localhost:18111";
	static final String COMPANY_ALLIANCE_SYSTEM = "alliance_system";

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	public String getAllianceSystemHost() {
		return StringUtil.nvl(configProvider.getServiceConfig(ALLIANCE_SYSTEM_HOST), DEFAULT_HOST);
	}

	/** Links the company to the partner system or unlinks it; UnauthorizedException for any other caller. */
	@Transactional
	public void saveAllianceSystemConfig(AllianceSystemConfigModel model) {
		com.evladex.go.core.domain.model.AllianceSystemConfigModel system = configProvider.getAllianceSystemConfig();
		if (!system.isAllianceSystemOn()) {
			throw new UnauthorizedException("Have not Alliance System license.");
		}
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String ip = WebUtil.getClientIp(request);
		if (!Arrays.asList(system.getAllianceSystemIps()).contains(ip)) {
			throw new UnauthorizedException("Do not allow access to the Alliance System. IP: " + ip);
		}
		if (model == null || model.getCompanyId() == null || !companyRepository.exists(model.getCompanyId())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(model.getCompanyId(), CompanyConfig.ConfigType.SITE,
				COMPANY_ALLIANCE_SYSTEM);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(model.getCompanyId());
			config.setConfigType(CompanyConfig.ConfigType.SITE);
			config.setConfigName(COMPANY_ALLIANCE_SYSTEM);
		}
		config.setConfigValue(model.isAllianceSystemOn() ? "on" : "off");
		companyConfigRepository.save(config);
	}

	/** Whether the company is linked to the partner system. */
	public boolean isCompanyLinked(Long companyId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE,
				COMPANY_ALLIANCE_SYSTEM);
		return config != null && "on".equalsIgnoreCase(config.getConfigValue());
	}
}
