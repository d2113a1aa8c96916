/*
 * Stores company SMS settings by company id; a missing row means defaults.
 */
package com.evladex.go.sms.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.sms.domain.SmsConfig;

public interface SmsConfigRepository extends JpaRepository<SmsConfig, Long> {
}
