/*
 * Finds the certificate record of a user, or null if there is none.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.CertUser;

public interface CertUserRepository extends JpaRepository<CertUser, Long> {

	CertUser findByUserId(Long userId);
}
