/*
 * Spring Data derives each query from its method name; the deletes remove all tokens of a client,
 * or only one user's.
 */
package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.AccessToken;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AccessTokenRepository extends JpaRepository<AccessToken, Long> {

	AccessToken findByToken(String token);

	void deleteByClientId(String clientId);

	void deleteByClientIdAndUsername(String clientId, String username);
}
