/*
 * Loads payment partners; findByCompanyId gives a company's one partner, or null when it has none.
 */
package com.evladex.go.payment.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.payment.domain.PaymentPartner;

public interface PaymentPartnerRepository extends JpaRepository<PaymentPartner, Long> {

	PaymentPartner findByCompanyId(Long companyId);
}
