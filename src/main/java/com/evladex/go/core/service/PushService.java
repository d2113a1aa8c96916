/*
 * Both skip checks run before any device is looked up, so a skipped push does no token reads and
 * returns 0. The message is built once from the receiver's mobile settings and the same object
 * goes to each APNs token and each FCM device. The result counts only the sends that reported
 * success.
 */
package com.evladex.go.core.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.ApnsMessageService;
import com.evladex.go.core.component.FcmMessageService;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.ApnsToken;
import com.evladex.go.core.domain.FcmDevice;
import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.model.PushMessageModel;
import com.evladex.go.core.domain.model.UserAppNotiSettingModel;
import com.evladex.go.core.repository.ApnsTokenRepository;
import com.evladex.go.core.repository.FcmDeviceRepository;

/**
 * Pushes a notification to its receiver's devices (the online APNs tokens and the FCM devices),
 * unless the receiver turned push off for its category or it is the receiver's quiet time.
 */
@Service
public class PushService {

	@Autowired
	private UserPushSettingService userPushSettingService;

	@Autowired
	private UserNotiSettingWebService userNotiSettingWebService;

	@Autowired
	private ApnsTokenRepository apnsTokenRepository;

	@Autowired
	private FcmDeviceRepository fcmDeviceRepository;

	@Autowired
	private ApnsMessageService apnsMessageService;

	@Autowired
	private FcmMessageService fcmMessageService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * Pushes the notification, with the receiver's unread count as badge; gives the number of
	 * devices that took it.
	 */
	public int push(Noti noti, long badge) {
		Long userId = noti.getReceiverId();
		if (!userPushSettingService.get(userId, noti.getNotiCategory().getCode(), null).isPushOn()
				|| userNotiSettingWebService.isDoNotDisturb(userId, new Date())) {
			return 0;
		}
		UserAppNotiSettingModel setting = userNotiSettingWebService.getUserMobileNotiSetting(userId);
		PushMessageModel message = new PushMessageModel();
		// An empty or null sender name falls back to the category code as the title.
		message.setTitle(StringUtil.isNotEmpty(noti.getSenderName()) ? noti.getSenderName() : noti.getNotiCategory().getCode());
		// With preview off, the notification text is not put in the message; the body is the
		// localized text under "core.noti.push.hidden" instead.
		message.setBody(setting.isPreview() ? noti.getNotiMessage() : messageSourceHelper.getMessage("core.noti.push.hidden"));
		message.setBadge(badge);
		message.setSound(setting.isSound());
		message.setVibration(setting.isVibration());
		// Data values are strings, so the id goes through String.valueOf; linkUrl uses the same
		// id.
		message.getData().put("notiId", String.valueOf(noti.getId()));
		message.getData().put("category", noti.getNotiCategory().getCode());
		message.getData().put("linkUrl", "/link/noti/" + noti.getId());

		// A send counts only when it returns true. For example, two APNs tokens with one failing
		// plus one FCM device gives 2.
		int sent = 0;
		// APNs tokens are filtered to online ones, while FCM devices are all taken with no such
		// filter; both are ordered by id.
		for (ApnsToken token : apnsTokenRepository.findByUserIdAndOnlineTrueOrderByIdAsc(userId)) {
			sent += apnsMessageService.send(token.getToken(), message) ? 1 : 0;
		}
		for (FcmDevice device : fcmDeviceRepository.findByUserIdOrderByIdAsc(userId)) {
			sent += fcmMessageService.send(device.getToken(), message) ? 1 : 0;
		}
		return sent;
	}
}
