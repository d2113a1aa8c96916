/*
 * Reads and changes the requester's own notification settings, converting between the web
 * service's setting models and the V1 API models. Every public method first passes the user id to
 * requesterService.getRequester, which throws UnauthorizedException for an unknown or inactive
 * user, so nothing is read or written for such an id. The mobile and category saves start from the
 * stored setting and lay the items sent over it. The web save writes only the desktop flag. Each
 * save answers with the saved or freshly read state, and invalid-parameter failures from the web
 * service become BadRequestException.
 */
package com.evladex.go.core.openapi2.service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.core.domain.model.NotiSettingModel;
import com.evladex.go.core.domain.model.UserAppNotiSettingModel;
import com.evladex.go.core.openapi2.model.AppNotiSettingV1Model;
import com.evladex.go.core.openapi2.model.UserNotiSettingV1Model;
import com.evladex.go.core.service.UserNotiSettingWebService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * A token user's own notification settings: the categories he gets, desktop notifications on the
 * web, and sound, vibration, preview and quiet time on mobile.
 */
@Service
@RequiredArgsConstructor
public class NotiSettingOpenApiService {

	private final UserNotiSettingWebService userNotiSettingWebService;
	private final OpenApiRequesterService requesterService;

	public AppNotiSettingV1Model getUserMobileNotiSetting(Long userId) {
		// The returned user is not used; the call only stops unknown or inactive ids.
		requesterService.getRequester(userId);
		return toV1Model(userNotiSettingWebService.getUserMobileNotiSetting(userId));
	}

	public AppNotiSettingV1Model getUserWebNotiSetting(Long userId) {
		requesterService.getRequester(userId);
		AppNotiSettingV1Model model = new AppNotiSettingV1Model();
		// The web model carries only the desktop flag, so its mobile items stay null in the
		// answer.
		model.setDesktopNoti(userNotiSettingWebService.getUserNotiSetting(userId).isDesktopNoti());
		return model;
	}

	public UserNotiSettingV1Model getUserNotiSetting(Long userId) {
		requesterService.getRequester(userId);
		UserNotiSettingV1Model model = new UserNotiSettingV1Model();
		model.setCategories(userNotiSettingWebService.getUserNotiSetting(userId).getCategories());
		return model;
	}

	/** Items left out keep their value; a quiet time needs its start and end as "HH:mm". */
	public AppNotiSettingV1Model saveUserMobileNotiSetting(Long userId, AppNotiSettingV1Model model) {
		requesterService.getRequester(userId);
		// Starting from the stored setting is what lets a null item in the request keep its stored
		// value.
		UserAppNotiSettingModel setting = userNotiSettingWebService.getUserMobileNotiSetting(userId);
		if (model.getSound() != null) {
			setting.setSound(model.getSound());
		}
		if (model.getVibration() != null) {
			setting.setVibration(model.getVibration());
		}
		if (model.getPreview() != null) {
			setting.setPreview(model.getPreview());
		}
		if (model.getDoNotDisturb() != null) {
			setting.setDoNotDisturb(model.getDoNotDisturb());
		}
		// Start and end are copied separately, so a request may change only one of them and keep
		// the other.
		if (model.getDoNotDisturbStart() != null) {
			setting.setDoNotDisturbStart(model.getDoNotDisturbStart());
		}
		if (model.getDoNotDisturbEnd() != null) {
			setting.setDoNotDisturbEnd(model.getDoNotDisturbEnd());
		}
		try {
			return toV1Model(userNotiSettingWebService.saveUserMobileNotiSetting(userId, setting));
		} catch (InvalidParameterException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	public AppNotiSettingV1Model saveUserWebNotiSetting(Long userId, AppNotiSettingV1Model model) {
		requesterService.getRequester(userId);
		// A null desktop flag saves nothing, and the answer is simply the current state.
		if (model.getDesktopNoti() != null) {
			NotiSettingModel setting = new NotiSettingModel();
			setting.setDesktopNoti(model.getDesktopNoti());
			userNotiSettingWebService.saveUserNotiSetting(userId, setting);
		}
		return getUserWebNotiSetting(userId);
	}

	/** Categories left out keep their setting; an unknown one is refused. */
	public UserNotiSettingV1Model saveUserNotiSetting(Long userId, UserNotiSettingV1Model model) {
		requesterService.getRequester(userId);
		NotiSettingModel setting = new NotiSettingModel();
		// The stored desktop flag is copied in, so saving categories leaves it unchanged.
		setting.setDesktopNoti(userNotiSettingWebService.getUserNotiSetting(userId).isDesktopNoti());
		setting.setCategories(model.getCategories());
		try {
			userNotiSettingWebService.saveUserNotiSetting(userId, setting);
		} catch (IllegalArgumentException | InvalidParameterException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
		return getUserNotiSetting(userId);
	}

	/**
	 * Copies all six mobile items, and both the mobile read and the mobile save use it.
	 */
	private static AppNotiSettingV1Model toV1Model(UserAppNotiSettingModel setting) {
		AppNotiSettingV1Model model = new AppNotiSettingV1Model();
		model.setSound(setting.isSound());
		model.setVibration(setting.isVibration());
		model.setPreview(setting.isPreview());
		model.setDoNotDisturb(setting.isDoNotDisturb());
		model.setDoNotDisturbStart(setting.getDoNotDisturbStart());
		model.setDoNotDisturbEnd(setting.getDoNotDisturbEnd());
		return model;
	}
}
