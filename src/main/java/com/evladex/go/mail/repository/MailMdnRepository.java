/*
 * Spring Data access to MailMdn rows: by user, newest sentAt first with ties by id, by messageId
 * with a user or address, or by token.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailMdn;

public interface MailMdnRepository extends JpaRepository<MailMdn, Long> {

	List<MailMdn> findByUserIdOrderBySentAtDescIdAsc(Long userId);
	List<MailMdn> findByUserIdAndMessageIdOrderById(Long userId, String messageId);
	List<MailMdn> findByMessageIdAndAddressIgnoreCase(String messageId, String address);
	MailMdn findFirstByToken(String token);
}
