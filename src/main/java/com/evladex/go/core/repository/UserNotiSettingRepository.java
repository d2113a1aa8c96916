/*
 * Looks up the notification settings record of a user, or null when absent.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserNotiSetting;

public interface UserNotiSettingRepository extends JpaRepository<UserNotiSetting, Long> {

	UserNotiSetting findByUserId(Long userId);
}
