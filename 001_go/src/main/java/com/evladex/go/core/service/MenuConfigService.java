package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.domain.MenuConfig;
import com.evladex.go.core.domain.model.converter.MenuConfigConverter;
import com.evladex.go.core.repository.MenuConfigRepository;

/**
 * The menus of a company's site.
 */
@Service
@Transactional(readOnly = true)
public class MenuConfigService {

	/** The home page: on mobile the menu launcher, on the PC the app's start page. */
	private static final String HOME_URL = "app/home";

	@Autowired
	private MenuConfigRepository menuConfigRepository;

	@Autowired
	private MenuConfigConverter menuConfigConverter;

	/**
	 * Where a user lands after login, with the context path. On mobile it is the home page that
	 * lists the menus; on the PC it is the company's initial menu, else its first menu, else the home
	 * page.
	 */
	public String getInitMenuUrl(Long companyId, Long userId, boolean mobile) {
		if (mobile || companyId == null) {
			return ContextPathHolder.buildContextPath(HOME_URL);
		}
		MenuConfig menu = menuConfigRepository.findFirstByCompanyIdAndUsedTrueAndInitMenuTrue(companyId);
		if (menu == null) {
			menu = menuConfigRepository.findFirstByCompanyIdAndUsedTrueOrderBySeqAsc(companyId);
		}
		return menu == null ? ContextPathHolder.buildContextPath(HOME_URL) : menuConfigConverter.toUrl(menu);
	}
}
