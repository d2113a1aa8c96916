/*
 * Reads a company's messenger links in seq order, either all of them or only those flagged for
 * quick-link use.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.MessengerLink;

public interface MessengerLinkRepository extends JpaRepository<MessengerLink, Long> {

	List<MessengerLink> findByCompanyIdAndUseQuickLinkTrueOrderBySeqAsc(Long companyId);

	List<MessengerLink> findByCompanyIdOrderBySeqAsc(Long companyId);
}
