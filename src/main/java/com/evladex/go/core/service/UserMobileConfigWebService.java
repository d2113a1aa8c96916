/*
 * Checks and stores two mobile settings of a user. The location agreement goes to AgreementService
 * as a GPS account agreement, while the font size is written to the user's UserMobileConfig, which
 * is created on first use. A value outside the accepted set is rejected with BAD_REQUEST before
 * anything is saved.
 */
package com.evladex.go.core.service;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.UserMobileConfig;
import com.evladex.go.core.domain.type.AgreementConfigType;
import com.evladex.go.core.repository.UserMobileConfigRepository;

/**
 * Saves a user's mobile settings.
 */
@Service
@Transactional
public class UserMobileConfigWebService {

	/**
	 * Matched case-sensitively by contains, so "Large" or null is rejected.
	 */
	static final List<String> FONT_SIZES = Arrays.asList("small", "normal", "large");

	@Autowired
	private UserMobileConfigRepository userMobileConfigRepository;

	@Autowired
	private AgreementService agreementService;

	/**
	 * Records whether the user agrees that the mobile app reads his location (his GPS agreement).
	 *
	 * @param agree "true"/"false" (or "Y"/"N")
	 */
	public void updateUserAgreement(Long userId, String agree) {
		boolean agreed;
		// Matching ignores case, so "TRUE" and "y" count, while null or any other text reaches the
		// BadRequestException.
		if ("true".equalsIgnoreCase(agree) || "Y".equalsIgnoreCase(agree)) {
			agreed = true;
		} else if ("false".equalsIgnoreCase(agree) || "N".equalsIgnoreCase(agree)) {
			agreed = false;
		} else {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		agreementService.saveAccountAgreement(userId, AgreementConfigType.GPS, agreed);
	}

	/**
	 * @param fontSize "small", "normal" or "large"
	 */
	public void updateUserMobileFontSize(Long userId, String fontSize) {
		if (!FONT_SIZES.contains(fontSize)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		UserMobileConfig config = getOrCreate(userId);
		config.setFontSize(fontSize);
		userMobileConfigRepository.save(config);
	}

	/**
	 * A new config is only built here, not saved; updateUserMobileFontSize saves it after setting
	 * the size.
	 */
	private UserMobileConfig getOrCreate(Long userId) {
		UserMobileConfig config = userMobileConfigRepository.findByUserId(userId);
		if (config == null) {
			config = new UserMobileConfig();
			config.setUserId(userId);
		}
		return config;
	}
}
