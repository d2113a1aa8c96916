/*
 * Looks up OAuth clients by client id inside a read-only transaction.
 */
package com.evladex.go.oauth.service;

import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.repository.OAuthClientRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looks registered OAuth clients up.
 */
@Service
@Transactional(readOnly = true)
public class OAuthClientService {

	@Autowired
	private OAuthClientRepository oAuthClientRepository;

	/**
	 * The client registered under clientId, or null.
	 */
	public OAuthClient getByClientId(String clientId) {
		// A null id returns null without a query; an unknown id also gives null, so callers must
		// check.
		return clientId == null ? null : oAuthClientRepository.findByClientId(clientId);
	}
}
