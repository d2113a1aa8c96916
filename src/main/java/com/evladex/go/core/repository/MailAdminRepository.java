/*
 * Looks up the mail admin record of a user, or null when none exists.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailAdmin;

public interface MailAdminRepository extends JpaRepository<MailAdmin, Long> {

	MailAdmin findByUserId(Long userId);
}
