package com.evladex.go.mail.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.User;

/**
 * Users read for their mail addresses.
 */
public interface MailUserRepository extends JpaRepository<User, Long> {

	long countByEmailEndingWithIgnoreCase(String suffix);

	User findFirstByEmailIgnoreCase(String email);
}
