package com.evladex.go.mail.repository;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.Company;

/**
 * Companies read for the mail domains they use.
 */
public interface MailCompanyRepository extends JpaRepository<Company, Long> {

	long countByDomainNameIgnoreCase(String domainName);

	long countByDomainNameIn(Collection<String> domainNames);
}
