/*
 * Looks up the mobile settings record of a user, or null when none exists.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserMobileConfig;

public interface UserMobileConfigRepository extends JpaRepository<UserMobileConfig, Long> {

	UserMobileConfig findByUserId(Long userId);
}
