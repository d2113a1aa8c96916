/*
 * Finds an authorization code row by its code value, or null when none matches.
 */
package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.AuthorizationCode;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuthorizationCodeRepository extends JpaRepository<AuthorizationCode, Long> {

	AuthorizationCode findByCode(String code);
}
