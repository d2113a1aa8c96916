/*
 * Spring Data access to a user's MailFilter rows; findFirst gives the first case-insensitive
 * fromAddress match, or null when there is none.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailFilter;

public interface MailFilterRepository extends JpaRepository<MailFilter, Long> {

	MailFilter findFirstByUserIdAndFromAddressIgnoreCase(Long userId, String fromAddress);

	List<MailFilter> findByUserIdOrderById(Long userId);
}
