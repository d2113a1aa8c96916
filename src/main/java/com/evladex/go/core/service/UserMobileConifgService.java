/*
 * Reads the font size for the mobile web pages from the user's UserMobileConfig, falling back to
 * "normal".
 */
package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserMobileConfig;
import com.evladex.go.core.repository.UserMobileConfigRepository;

/**
 * A user's settings of the mobile web pages.
 */
@Service
@Transactional(readOnly = true)
public class UserMobileConifgService {

	/**
	 * "normal" is one of the sizes UserMobileConfigWebService accepts.
	 */
	public static final String DEFAULT_FONT_SIZE = "normal";

	@Autowired
	private UserMobileConfigRepository userMobileConfigRepository;

	/**
	 * The font size the user chose, else "normal".
	 */
	public String getFontSize(User user) {
		// No user, or one without an id, gives the default without a query; an empty stored size
		// also falls back to it.
		if (user == null || user.getId() == null) {
			return DEFAULT_FONT_SIZE;
		}
		UserMobileConfig config = userMobileConfigRepository.findByUserId(user.getId());
		return config == null || StringUtil.isEmpty(config.getFontSize()) ? DEFAULT_FONT_SIZE : config.getFontSize();
	}
}
