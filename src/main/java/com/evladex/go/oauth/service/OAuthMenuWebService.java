package com.evladex.go.oauth.service;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.MenuConfigModel;
import com.evladex.go.core.repository.MenuConfigRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.oauth.domain.model.OAuthMenuModel;
import com.evladex.go.oauth.model.OAuthClaimModel;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The menus of the user a token names.
 */
@Service
@Transactional(readOnly = true)
public class OAuthMenuWebService {

	@Autowired
	private UserService userService;

	@Autowired
	private MenuConfigRepository menuConfigRepository;

	@Autowired
	private WebAccessService webAccessService;

	/**
	 * The menus of the user's company that are used on mobile and whose app the user may open on
	 * mobile.
	 *
	 * @throws NotFoundException when no user has the claim's email
	 */
	public OAuthMenuModel getMobileMenu(OAuthClaimModel claim) {
		User user = claim.getEmail() == null ? null : userService.getByEmail(claim.getEmail());
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		OAuthMenuModel model = new OAuthMenuModel();
		model.setEmail(user.getEmail());
		model.setMenus(menuConfigRepository.findByCompanyIdAndUsedTrueAndMobileUseTrueOrderBySeqAsc(user.getCompanyId()).stream()
				.filter(menu -> StringUtil.isEmpty(menu.getAppName()) || webAccessService.isAccessAllowUser(user, true, menu.getAppName()))
				.map(MenuConfigModel::new).collect(Collectors.toList()));
		return model;
	}
}
