/*
 * Reads mail-based OTP authentication records: a user's own, and the unverified ones whose
 * expiresAt lies before the given time.
 */
package com.evladex.go.core.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.OTPMailAuth;

public interface OTPMailAuthRepository extends JpaRepository<OTPMailAuth, Long> {

	OTPMailAuth findByUserId(Long userId);

	List<OTPMailAuth> findByVerifiedFalseAndExpiresAtBefore(Date now);
}
