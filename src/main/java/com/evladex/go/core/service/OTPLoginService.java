package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.session.SessionContext;

/**
 * Whether a user must pass a one-time password after the password, and whether this session did.
 */
@Service
@Transactional(readOnly = true)
public class OTPLoginService {

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyConfigManager companyConfigManager;

	/**
	 * OTP is on for every user of a company whose security setting "otp_use" is on.
	 */
	public boolean isOTPEnabled(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			return false;
		}
		return companyConfigManager.isOn(user.getCompanyId(), CompanyConfig.ConfigType.SECURITY, "otp_use");
	}

	public boolean isOTPLogined() {
		Long userId = sessionContext.getSessionUserId();
		return !isOTPEnabled(userId) || sessionContext.isOtpLogined();
	}
}
