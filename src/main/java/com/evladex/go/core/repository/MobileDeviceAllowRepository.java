/*
 * Looks up the device permission record for a user and device id pair, or null when absent.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.MobileDeviceAllow;
import com.evladex.go.core.domain.User;

public interface MobileDeviceAllowRepository extends JpaRepository<MobileDeviceAllow, Long> {

	MobileDeviceAllow findByUserAndDeviceId(User user, String deviceId);
}
