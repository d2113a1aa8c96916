/*
 * Handles each request in a fixed order: channel code, token, company by uuid, the company's
 * channel, the SITE setting, then message and link, each failure ending the request with an
 * exception before any receiver is looked at. Receivers are then resolved one by one, and those
 * naming the same user are grouped under his id, so NotiService gets each user id once. The answer
 * holds two maps in insertion order, both keyed by the receiver text as sent.
 */
package com.evladex.go.channel.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.channel.domain.model.ChannelModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.AddOnChannel;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.NotiEvent;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.NotiService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.doms.repository.DomsAddOnChannelRepository;
import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.exception.InvalidTokenException;
import com.evladex.go.oauth.exception.TokenExpiredException;

/**
 * Notifications an add-on channel sends to users of a company that uses it. The channel proves
 * itself with a token signed by the DAGS key (whose public key the site holds) naming the
 * channel's code; the company must use the channel and not have switched its channel service off
 * (SITE setting "channel_service"). Receivers are login ids or mail addresses of the company's
 * active users; each is answered under "success" (the notification id, or "off" when he turned
 * the category off) or "fail" (why).
 */
@Service
@Transactional(readOnly = true)
public class ChannelService {

	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	/**
	 * Name of the SITE setting; only the value off, in any case, blocks sending, and a company
	 * without the row may send.
	 */
	static final String CHANNEL_SERVICE = "channel_service";

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private OAuthTokenProvider oAuthTokenProvider;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private DomsAddOnChannelRepository addOnChannelRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private NotiService notiService;

	@Transactional
	public Map<String, Map<String, String>> sendPublicNoti(ChannelModel model) {
		// Checked before the token because checkToken compares the token's claim with this code.
		if (model == null || StringUtil.isEmpty(model.getChannelCode())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		checkToken(model);
		Company company = companyService.getCompanyByUuid(model.getCompanyUuid());
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		AddOnChannel channel = addOnChannelRepository.findFirstByCompanyIdAndCode(company.getId(), model.getChannelCode());
		if (channel == null || !channel.isUsed()) {
			throw new UnauthorizedException("company " + company.getId() + " does not use channel " + model.getChannelCode());
		}
		CompanyConfig service = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(company.getId(), CompanyConfig.ConfigType.SITE, CHANNEL_SERVICE);
		if (service != null && "off".equalsIgnoreCase(service.getConfigValue())) {
			throw new UnauthorizedException("the channel service of company " + company.getId() + " is off");
		}
		if (StringUtil.isEmpty(model.getMessage()) || StringUtil.isEmpty(model.getLinkUrl())) {
			throw new BadRequestException("a channel notification needs a message and a link");
		}

		Map<String, String> success = new LinkedHashMap<>();
		Map<String, String> fail = new LinkedHashMap<>();
		// Maps each user id to every receiver text that named him, in order, so a login id and a
		// mail address of one user share one notification.
		Map<Long, List<String>> receivers = new LinkedHashMap<>();
		for (String receiver : model.getReceivers()) {
			User user = findUser(company.getId(), receiver);
			if (user == null) {
				fail.put(receiver, "no such user");
			} else {
				receivers.computeIfAbsent(user.getId(), k -> new ArrayList<>()).add(receiver);
				// Found users start as off; the entry is replaced below by the id of the
				// notification made for him, so a user left without one stays off.
				success.put(receiver, "off");
			}
		}
		if (!receivers.isEmpty()) {
			// Without a sender name, the channel's own name is shown.
			String sender = StringUtil.isEmpty(model.getSenderName()) ? channel.getName() : model.getSenderName();
			List<Noti> created = notiService.createForExternalAPI(NotiEvent.CHANNEL_NOTI, null, sender, model.getMessage(), model.getLinkUrl(),
					new ArrayList<>(receivers.keySet()));
			for (Noti noti : created) {
				// Every text that named the receiving user gets the same notification id.
				for (String receiver : receivers.get(noti.getReceiverId())) {
					success.put(receiver, String.valueOf(noti.getId()));
				}
			}
		}
		Map<String, Map<String, String>> result = new LinkedHashMap<>();
		result.put(SUCCESS, success);
		result.put(FAIL, fail);
		return result;
	}

	/** The token must be signed with the DAGS key and name the channel. */
	private void checkToken(ChannelModel model) {
		String publicKey = configProvider.getDagsAccessPublicKey();
		// A missing token, or a site without the key, is refused before any parsing.
		if (StringUtil.isEmpty(model.getAccessToken()) || StringUtil.isEmpty(publicKey)) {
			throw new UnauthorizedException("no channel token or no DAGS key");
		}
		Map<String, Object> claims;
		try {
			claims = oAuthTokenProvider.parseToken(model.getAccessToken(), publicKey);
		} catch (InvalidTokenException | TokenExpiredException e) {
			throw new UnauthorizedException(e.getMessage());
		}
		// A token without a channelCode claim fails here as well, since the code is known to be
		// non-empty by now.
		if (!model.getChannelCode().equals(claims.get("channelCode"))) {
			throw new UnauthorizedException("the token is not of channel " + model.getChannelCode());
		}
	}

	/** The company's active user of the login id or mail address, or null. */
	private User findUser(Long companyId, String receiver) {
		if (StringUtil.isEmpty(receiver)) {
			return null;
		}
		String key = receiver.trim();
		// After trimming, text with @ is looked up as a mail address as given, anything else as a
		// lowercased login id; inactive users count as not found and land under fail.
		User user = key.contains("@") ? userService.getByEmail(key, companyId) : userService.getByLoginId(key.toLowerCase(), companyId);
		return user == null || user.isNotActiveUser() ? null : user;
	}
}
