package com.evladex.go.core.service;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * Answers what a company's password policy asks of a user: the first-login setup, a forced
 * change, expiry.
 */
@Service
@Transactional(readOnly = true)
public class UserPasswordInquiryService {

	static final String EXPIRE_DAYS = "expire_days";
	static final String FORCE_CHANGE_ON_EXPIRE = "force_change_on_expire";
	static final String MIN_LENGTH = "min_length";
	static final int DEFAULT_MIN_LENGTH = 8;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	private String getPolicy(Long companyId, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.PASSWORD, name);
		return config == null ? null : config.getConfigValue();
	}

	private int getPolicyNumber(Long companyId, String name, int defaultValue) {
		try {
			return Integer.parseInt(getPolicy(companyId, name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean checkPasswordInitRequired(Long userId, Long companyId) {
		User user = userService.get(userId);
		return user != null && user.isPasswordInitRequired();
	}

	public boolean checkPasswordChangeForced(Long userId, Long companyId) {
		User user = userService.get(userId);
		return user != null && user.isPasswordChangeForced();
	}

	/**
	 * Expired when the company sets a number of days and the password is older than that.
	 */
	public boolean checkPasswordExpired(Long userId, Long companyId) {
		int expireDays = getPolicyNumber(companyId, EXPIRE_DAYS, 0);
		User user = userService.get(userId);
		if (expireDays <= 0 || user == null) {
			return false;
		}
		Date changedAt = user.getPasswordChangedAt() != null ? user.getPasswordChangedAt() : user.getCreatedAt();
		return changedAt != null && System.currentTimeMillis() - changedAt.getTime() > TimeUnit.DAYS.toMillis(expireDays);
	}

	public boolean checkChangeForcedWhenPasswordExpired(Long companyId) {
		return "on".equalsIgnoreCase(getPolicy(companyId, FORCE_CHANGE_ON_EXPIRE));
	}

	/**
	 * Whether the company checks a new password's length (PASSWORD "length_validation", on unless
	 * set off).
	 */
	public boolean getPasswordLengthValidation(Long companyId) {
		return !"off".equalsIgnoreCase(getPolicy(companyId, "length_validation"));
	}

	/**
	 * Whether a new password may not contain the login id or the name (PASSWORD
	 * "include_validation", on unless set off).
	 */
	public boolean getPasswordIncludeValidation(Long companyId) {
		return !"off".equalsIgnoreCase(getPolicy(companyId, "include_validation"));
	}

	public int getMinLength(Long companyId) {
		return getPolicyNumber(companyId, MIN_LENGTH, DEFAULT_MIN_LENGTH);
	}

	/**
	 * The rule a new password must meet, as a sentence.
	 */
	public String getPasswordConfigValidation(Long userId) {
		User user = userService.get(userId);
		int minLength = user == null ? DEFAULT_MIN_LENGTH : getMinLength(user.getCompanyId());
		return messageSourceHelper.getMessage("pwInit.base.rule1", minLength);
	}
}
