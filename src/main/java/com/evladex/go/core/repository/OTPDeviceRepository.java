/*
 * Reads users' OTP devices, either one user's device by user id or those of many users in a single
 * query.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.OTPDevice;

public interface OTPDeviceRepository extends JpaRepository<OTPDevice, Long> {

	OTPDevice findByUserId(Long userId);

	List<OTPDevice> findByUserIdIn(Collection<Long> userIds);
}
