/*
 * Lookups of representative numbers, each query bounded to one company.
 */
package com.evladex.go.sms.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.sms.domain.SmsRepNumber;

public interface SmsRepNumberRepository extends JpaRepository<SmsRepNumber, Long> {

	List<SmsRepNumber> findByCompanyIdOrderByIdAsc(Long companyId);

	/**
	 * Bounding by company makes another company's id look absent.
	 */
	SmsRepNumber findByIdAndCompanyId(Long id, Long companyId);

	/**
	 * Expects the normalized form, as stored.
	 */
	SmsRepNumber findByCompanyIdAndPhoneNumber(Long companyId, String phoneNumber);

	SmsRepNumber findFirstByCompanyIdAndDefaultNumberTrue(Long companyId);
}
