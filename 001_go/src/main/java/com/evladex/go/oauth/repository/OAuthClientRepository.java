package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.OAuthClient;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OAuthClientRepository extends JpaRepository<OAuthClient, Long> {

	OAuthClient findByClientId(String clientId);
}
