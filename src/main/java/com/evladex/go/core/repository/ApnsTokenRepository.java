/*
 * Looks up APNs device tokens by token, by user and device, or by id within one user, and lists a
 * user's online tokens.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.ApnsToken;

public interface ApnsTokenRepository extends JpaRepository<ApnsToken, Long> {

	ApnsToken findByToken(String token);

	ApnsToken findByUserIdAndDeviceId(Long userId, String deviceId);

	/**
	 * Gives null when the id exists but belongs to another user.
	 */
	ApnsToken findByIdAndUserId(Long id, Long userId);

	List<ApnsToken> findByUserIdAndOnlineTrueOrderByIdAsc(Long userId);
}
