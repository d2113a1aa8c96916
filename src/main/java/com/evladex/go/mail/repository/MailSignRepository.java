/*
 * Spring Data access to a user's MailSign rows; findFirstByIdAndUserId gives null when the id
 * belongs to another user.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailSign;

public interface MailSignRepository extends JpaRepository<MailSign, Long> {

	List<MailSign> findByUserIdOrderById(Long userId);
	MailSign findFirstByIdAndUserId(Long id, Long userId);
}
