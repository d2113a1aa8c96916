/*
 * Looks up the external email record of a user, or null when none is stored.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserExternalEmail;

public interface UserExternalEmailRepository extends JpaRepository<UserExternalEmail, Long> {

	UserExternalEmail findByUserId(Long userId);
}
