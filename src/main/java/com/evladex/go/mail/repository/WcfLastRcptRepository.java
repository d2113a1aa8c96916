/*
 * Spring Data access to a user's WcfLastRcpt rows, newest sentAt first, or the first matching an
 * address ignoring case, null when none does.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.WcfLastRcpt;

public interface WcfLastRcptRepository extends JpaRepository<WcfLastRcpt, Long> {

	List<WcfLastRcpt> findByUserIdOrderBySentAtDesc(Long userId);
	WcfLastRcpt findFirstByUserIdAndAddressIgnoreCase(Long userId, String address);
}
