package com.evladex.go.oauth.service;

import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.domain.AccessToken;
import com.evladex.go.oauth.domain.CompanyCertKey;
import com.evladex.go.oauth.exception.InvalidTokenException;
import com.evladex.go.oauth.exception.TokenExpiredException;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.repository.AccessTokenRepository;
import com.evladex.go.oauth.repository.CompanyCertKeyRepository;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds issued tokens and company keys, and checks tokens.
 */
@Service
@Transactional(readOnly = true)
public class OAuthService {

	/** Claim names of the tokens the program issues. */
	public static final String CLAIM_CLIENT_ID = "client_id";
	public static final String CLAIM_EMAIL = "email";

	@Autowired
	private AccessTokenRepository accessTokenRepository;

	@Autowired
	private CompanyCertKeyRepository companyCertKeyRepository;

	@Autowired
	private OAuthTokenProvider oAuthTokenProvider;

	/**
	 * The stored token, or null when the program did not issue it.
	 */
	public AccessToken findAccessToken(String token) {
		return token == null ? null : accessTokenRepository.findByToken(token);
	}

	/**
	 * The key pair of the company, or null when it has none.
	 */
	public CompanyCertKey findCompanyCertKey(Long companyId) {
		return companyId == null ? null : companyCertKeyRepository.findByCompanyId(companyId);
	}

	/**
	 * Checks the token against publicKey and returns its claims.
	 */
	public OAuthClaimModel resolveToken(String token, String publicKey) throws InvalidTokenException, TokenExpiredException {
		Map<String, Object> claims = oAuthTokenProvider.parseToken(token, publicKey);
		OAuthClaimModel model = new OAuthClaimModel();
		model.setClientId(claimString(claims, CLAIM_CLIENT_ID));
		model.setEmail(claimString(claims, CLAIM_EMAIL));
		return model;
	}

	private static String claimString(Map<String, Object> claims, String name) {
		Object value = claims.get(name);
		return value == null ? null : value.toString();
	}
}
