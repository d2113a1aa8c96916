/*
 * Finds FCM device registrations by token, by user and device, or by user and token, and lists a
 * user's devices in id order.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.FcmDevice;

public interface FcmDeviceRepository extends JpaRepository<FcmDevice, Long> {

	FcmDevice findByToken(String token);

	FcmDevice findByUserIdAndDeviceId(Long userId, String deviceId);

	/**
	 * Null when the token is registered under another user.
	 */
	FcmDevice findByUserIdAndToken(Long userId, String token);

	List<FcmDevice> findByUserIdOrderByIdAsc(Long userId);
}
