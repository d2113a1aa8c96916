/*
 * CRUD access to SSO API tokens, keyed by the token string itself.
 */
package com.evladex.go.store.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.store.domain.StoreApiToken;

public interface StoreApiTokenRepository extends JpaRepository<StoreApiToken, String> {
}
