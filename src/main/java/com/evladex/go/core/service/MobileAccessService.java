package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * Whether a user may use the mobile app service.
 */
@Service
@Transactional(readOnly = true)
public class MobileAccessService {

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private UserService userService;

	/**
	 * Only with the mobile pack licence, while the company has not turned its SITE setting
	 * "mobile_app_use" off, for an active user of that company.
	 */
	public boolean isMobileServiceAccessible(Long companyId, Long userId) {
		if (companyId == null || userId == null || !configProvider.hasMobilePackLicense()) {
			return false;
		}
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, "mobile_app_use");
		if (config != null && "off".equalsIgnoreCase(config.getConfigValue())) {
			return false;
		}
		User user = userService.get(userId);
		return user != null && companyId.equals(user.getCompanyId()) && !user.isNotActiveUser();
	}
}
