package com.evladex.go.oauth.service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.domain.AccessToken;
import com.evladex.go.oauth.domain.AuthorizationCode;
import com.evladex.go.oauth.domain.CompanyCertKey;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.exception.InvalidTokenException;
import com.evladex.go.oauth.exception.TokenExpiredException;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.repository.AccessTokenRepository;
import com.evladex.go.oauth.repository.AuthorizationCodeRepository;
import com.evladex.go.oauth.repository.CompanyCertKeyRepository;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Issues, finds and checks tokens. A user token is signed with the key of the user's company, a
 * client token with the client's own key; each issued token is kept.
 */
@Service
@Transactional(readOnly = true)
public class OAuthService {

	/** Claim names of the tokens the program issues. */
	public static final String CLAIM_CLIENT_ID = "client_id";
	public static final String CLAIM_EMAIL = "email";
	/** A random id, so that no two tokens are alike. */
	public static final String CLAIM_TOKEN_ID = "jti";

	@Autowired
	private AccessTokenRepository accessTokenRepository;

	@Autowired
	private CompanyCertKeyRepository companyCertKeyRepository;

	@Autowired
	private OAuthTokenProvider oAuthTokenProvider;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private AuthorizationCodeRepository authorizationCodeRepository;

	/** Minutes an authorization code may be traded for a token. */
	private static final int CODE_MINUTES = 10;

	/** Seconds a token is valid: the system setting "oauth_token_expire_seconds", one hour by default. */
	public long getTokenExpireSeconds() {
		String value = configProvider.getServiceConfig("oauth_token_expire_seconds");
		try {
			return StringUtil.isEmpty(value) ? 3600L : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 3600L;
		}
	}

	/**
	 * Issues a token to the client for the user, signed with the key of the user's company (made
	 * on first use).
	 */
	@Transactional
	public String createUserToken(OAuthClient client, User user) {
		Map<String, Object> claims = new LinkedHashMap<>();
		claims.put(CLAIM_CLIENT_ID, client.getClientId());
		claims.put(CLAIM_EMAIL, user.getEmail());
		claims.put(CLAIM_TOKEN_ID, UUID.randomUUID().toString());
		String token = oAuthTokenProvider.createToken(claims, getOrCreateCompanyCertKey(user.getCompanyId()).getPrivateKey(), expiresAt());
		saveAccessToken(token, client.getClientId(), user.getEmail(), false);
		return token;
	}

	/**
	 * Issues a token to the client itself (server API), signed with the client's key.
	 */
	@Transactional
	public String createClientToken(OAuthClient client) {
		if (StringUtil.isEmpty(client.getPrivateKey())) {
			throw new IllegalStateException("the client has no private key: " + client.getClientId());
		}
		Map<String, Object> claims = new LinkedHashMap<>();
		claims.put(CLAIM_CLIENT_ID, client.getClientId());
		claims.put(CLAIM_TOKEN_ID, UUID.randomUUID().toString());
		String token = oAuthTokenProvider.createToken(claims, client.getPrivateKey(), expiresAt());
		saveAccessToken(token, client.getClientId(), null, true);
		return token;
	}

	/**
	 * The key pair of the company, made and kept when it has none.
	 */
	@Transactional
	public CompanyCertKey getOrCreateCompanyCertKey(Long companyId) {
		CompanyCertKey key = companyCertKeyRepository.findByCompanyId(companyId);
		if (key == null) {
			String[] pair = oAuthTokenProvider.generateKeyPair();
			key = new CompanyCertKey();
			key.setCompanyId(companyId);
			key.setPublicKey(pair[0]);
			key.setPrivateKey(pair[1]);
			key = companyCertKeyRepository.save(key);
		}
		return key;
	}

	/**
	 * A new authorization code of the client for the user with the email, to be traded at the
	 * redirect URI within ten minutes.
	 */
	@Transactional
	public String createAuthorizationCode(OAuthClient client, String email, String redirectUri) {
		AuthorizationCode code = new AuthorizationCode();
		code.setCode(UUID.randomUUID().toString().replace("-", ""));
		code.setClientId(client.getClientId());
		code.setEmail(email);
		code.setRedirectUri(redirectUri);
		code.setExpiresAt(new Date(System.currentTimeMillis() + CODE_MINUTES * 60_000L));
		return authorizationCodeRepository.save(code).getCode();
	}

	/**
	 * Trades the code: the email of its user when the code is the client's, unexpired and given
	 * for the redirect URI; null otherwise. A code is traded once.
	 */
	@Transactional
	public String consumeAuthorizationCode(String code, String clientId, String redirectUri) {
		AuthorizationCode stored = code == null ? null : authorizationCodeRepository.findByCode(code);
		if (stored == null) {
			return null;
		}
		authorizationCodeRepository.delete(stored);
		boolean valid = stored.getClientId().equals(clientId) && stored.getExpiresAt().after(new Date())
				&& StringUtil.equals(stored.getRedirectUri(), redirectUri);
		return valid ? stored.getEmail() : null;
	}

	/**
	 * Forgets the tokens issued to the client for the user with the email.
	 */
	@Transactional
	public void deleteUserTokens(String clientId, String email) {
		accessTokenRepository.deleteByClientIdAndUsername(clientId, email);
	}

	/**
	 * Forgets the tokens issued to the client.
	 */
	@Transactional
	public void deleteClientTokens(String clientId) {
		accessTokenRepository.deleteByClientId(clientId);
	}

	private Date expiresAt() {
		return new Date(System.currentTimeMillis() + getTokenExpireSeconds() * 1000);
	}

	private void saveAccessToken(String token, String clientId, String username, boolean clientToken) {
		AccessToken accessToken = new AccessToken();
		accessToken.setToken(token);
		accessToken.setClientId(clientId);
		accessToken.setUsername(username);
		accessToken.setClientToken(clientToken);
		accessTokenRepository.save(accessToken);
	}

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
