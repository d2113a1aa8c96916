/*
 * Looks up a user's push settings at three levels: a category and resource, a whole category with
 * no resource, and the row where both are null.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserPushSetting;

public interface UserPushSettingRepository extends JpaRepository<UserPushSetting, Long> {

	UserPushSetting findByUserIdAndCategoryAndResource(Long userId, String category, String resource);

	UserPushSetting findByUserIdAndCategoryAndResourceIsNull(Long userId, String category);

	UserPushSetting findByUserIdAndCategoryIsNullAndResourceIsNull(Long userId);
}
