package com.evladex.go.oauth.service;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.AddOnChannel;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.MiniGnbDataModel;
import com.evladex.go.core.service.AddOnChannelService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.oauth.model.OAuthClaimModel;

/**
 * The mini GNB data of the user a token (or a session) names by email.
 */
@Service
@Transactional(readOnly = true)
public class OAuthMiniGnbWebService {

	@Autowired
	private UserService userService;

	@Autowired
	private AddOnChannelService addOnChannelService;

	/**
	 * The user's mini GNB data with all the channels shown in the mini GNB.
	 *
	 * @throws NotFoundException when no user has the email
	 */
	public MiniGnbDataModel getMiniGnbInfo(OAuthClaimModel claim) {
		return getMiniGnbInfo(claim, false);
	}

	/**
	 * The user's mini GNB data with the channels that also have a mobile app.
	 *
	 * @throws NotFoundException when no user has the email
	 */
	public MiniGnbDataModel getMiniGnbInfoUseMobileAppIsTrue(OAuthClaimModel claim) {
		return getMiniGnbInfo(claim, true);
	}

	private MiniGnbDataModel getMiniGnbInfo(OAuthClaimModel claim, boolean mobileAppOnly) {
		User user = claim.getEmail() == null ? null : userService.getByEmail(claim.getEmail());
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		MiniGnbDataModel model = new MiniGnbDataModel();
		model.setEmail(user.getEmail());
		model.setName(user.getName());
		model.setLocale(user.getLocale());
		model.setProfileImageUrl(ContextPathHolder.buildContextPath(user.getThumbnail()));
		model.setSiteAdmin(user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN));
		model.setSystemAdmin(user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN));
		model.setChannelCodes(addOnChannelService.getUseMiniGnbAddOnChannels(user.getCompanyId()).stream()
				.filter(channel -> !mobileAppOnly || channel.isUseMobileApp()).map(AddOnChannel::getCode).collect(Collectors.toList()));
		return model;
	}
}
