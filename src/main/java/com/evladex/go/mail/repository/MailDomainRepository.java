/*
 * Spring Data access to MailDomain rows by name, ignoring case; an exact-name lookup gives null
 * when none matches.
 */
package com.evladex.go.mail.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailDomain;

public interface MailDomainRepository extends JpaRepository<MailDomain, Long> {

	MailDomain findByMailDomainIgnoreCase(String mailDomain);

	/**
	 * Containing wraps the keyword in wildcards for a case-insensitive substring match, paged and
	 * sorted by the Pageable.
	 */
	Page<MailDomain> findByMailDomainContainingIgnoreCase(String keyword, Pageable pageable);
}
