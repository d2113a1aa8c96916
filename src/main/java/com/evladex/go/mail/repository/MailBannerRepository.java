/*
 * Spring Data access to MailBanner rows; the derived query lists one company's banners ascending
 * by id.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailBanner;

public interface MailBannerRepository extends JpaRepository<MailBanner, Long> {

	List<MailBanner> findByCompanyIdOrderById(Long companyId);
}
