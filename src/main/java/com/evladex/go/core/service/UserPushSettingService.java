/*
 * Stores push on or off per user at three levels, chosen in find by which of category and resource
 * are null: everything (both null), a category (resource null), and one resource inside a
 * category. get climbs these levels until one has a row and reports that value under the level
 * that was asked for. save writes the row of exactly the level the model names and answers with
 * get's view of it.
 */
package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.UserPushSetting;
import com.evladex.go.core.domain.model.UserPushSettingModel;
import com.evladex.go.core.repository.UserPushSettingRepository;

/**
 * A user's push settings. A level without its own setting follows the one above it (resource,
 * category, all); push is on when nothing is set.
 */
@Service
@Transactional(readOnly = true)
public class UserPushSettingService {

	@Autowired
	private UserPushSettingRepository userPushSettingRepository;

	public UserPushSettingModel get(Long userId, String category, String resource) {
		UserPushSetting setting = find(userId, category, resource);
		// No row for the resource: it takes the category's answer, so a category row with push off
		// makes every resource without its own row report off.
		if (setting == null && resource != null) {
			return new UserPushSettingModel(category, resource, get(userId, category, null).isPushOn());
		}
		if (setting == null && category != null) {
			return new UserPushSettingModel(category, null, get(userId, null, null).isPushOn());
		}
		// Reached when a row exists, or at the top level with none, where push counts as on.
		return new UserPushSettingModel(category, resource, setting == null || setting.isPushOn());
	}

	@Transactional
	public UserPushSettingModel save(Long userId, UserPushSettingModel model) {
		UserPushSetting setting = find(userId, model.getCategory(), model.getResource());
		// Only this level's row is created; rows above and below stay, so turning a category off
		// leaves resources that have their own row as they are.
		if (setting == null) {
			setting = new UserPushSetting();
			setting.setUserId(userId);
			setting.setCategory(model.getCategory());
			setting.setResource(model.getResource());
		}
		setting.setPushOn(model.isPushOn());
		userPushSettingRepository.save(setting);
		return get(userId, model.getCategory(), model.getResource());
	}

	private UserPushSetting find(Long userId, String category, String resource) {
		if (category == null) {
			return userPushSettingRepository.findByUserIdAndCategoryIsNullAndResourceIsNull(userId);
		}
		if (resource == null) {
			return userPushSettingRepository.findByUserIdAndCategoryAndResourceIsNull(userId, category);
		}
		return userPushSettingRepository.findByUserIdAndCategoryAndResource(userId, category, resource);
	}
}
