/*
 * Spring Data access to WcfUserInfoEtc by userId: null when there is none, and an exception when
 * several match.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.WcfUserInfoEtc;

public interface WcfUserInfoEtcRepository extends JpaRepository<WcfUserInfoEtc, Long> {

	WcfUserInfoEtc findByUserId(Long userId);
}
