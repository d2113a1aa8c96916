/*
 * Reads a user's registered mobile devices: a single one by device id, or paged lists optionally
 * filtered by name, model or OS type.
 */
package com.evladex.go.core.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserMobileDevice;

public interface UserMobileDeviceRepository extends JpaRepository<UserMobileDevice, Long> {

	UserMobileDevice findByUserIdAndDeviceId(Long userId, String deviceId);

	Page<UserMobileDevice> findByUserId(Long userId, Pageable pageable);

	/**
	 * Containing wraps the value in wildcards and IgnoreCase compares both sides
	 * case-insensitively, so "pho" matches a device named "iPhone".
	 */
	Page<UserMobileDevice> findByUserIdAndNameContainingIgnoreCase(Long userId, String name, Pageable pageable);

	Page<UserMobileDevice> findByUserIdAndDeviceModelContainingIgnoreCase(Long userId, String deviceModel, Pageable pageable);

	Page<UserMobileDevice> findByUserIdAndOsTypeContainingIgnoreCase(Long userId, String osType, Pageable pageable);
}
