package com.evladex.go.core.service;

import java.security.GeneralSecurityException;

import javax.servlet.http.Cookie;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.domain.model.SsoConfigModel;
import com.evladex.go.core.exception.ServiceRuntimeException;

/**
 * Single sign-on from a partner system: it hands over the signed-in user's id (the name part of
 * the mail address) encrypted with the company's SSO algorithm and key, as the "gosso" parameter
 * or in the cookie the company's SSO settings name (SsoConfigManager).
 */
@Service
public class SsoService {

	@Autowired
	private SsoConfigManager ssoConfigManager;

	/** The user id the key carries; ServiceRuntimeException when SSO is off or the key is not one. */
	public String recognizeEmailId(Long companyId, String gosso, Cookie[] cookies) {
		SsoConfigModel config = ssoConfigManager.get(companyId);
		if (config == null || !config.isUse()) {
			throw new ServiceRuntimeException("single sign-on is off for company " + companyId);
		}
		String key = gosso;
		if (StringUtil.isEmpty(key) && cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(config.getCookieName())) {
					key = cookie.getValue();
				}
			}
		}
		if (StringUtil.isEmpty(key)) {
			throw new ServiceRuntimeException("no sso key");
		}
		try {
			String emailId = SecureUtil.decrypt(config.getCryptoAlgorithm(), config.getCryptoKey(), key.replace(' ', '+')).trim();
			if (emailId.isEmpty()) {
				throw new ServiceRuntimeException("empty sso id");
			}
			return emailId;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new ServiceRuntimeException("sso key not recognised", e);
		}
	}
}
