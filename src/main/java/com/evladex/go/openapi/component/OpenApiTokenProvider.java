package com.evladex.go.openapi.component;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.util.WebUtils;
import com.evladex.go.openapi.exception.InvalidTokenException;
import com.evladex.go.openapi.exception.TokenExpiredException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Issues and checks the OpenAPI (v1) tokens. They are signed with the system's open API key pair,
 * kept in the system settings and made when the first token is issued; until then no token is
 * valid.
 */
@Component
public class OpenApiTokenProvider {

	static final String PUBLIC_KEY = "openapi_token_public_key";
	static final String PRIVATE_KEY = "openapi_token_private_key";

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private OAuthTokenProvider oAuthTokenProvider;

	/**
	 * The bearer token of the Authorization header, else the "access_token" parameter.
	 */
	public String resolveToken(HttpServletRequest request) {
		return WebUtils.getAccessToken(request);
	}

	/**
	 * Returns the claims of a token this program issued.
	 *
	 * @throws InvalidTokenException when the token is missing, forged or no token was ever issued
	 * @throws TokenExpiredException when the token has expired
	 */
	public Map<String, Object> validateToken(String token) throws InvalidTokenException, TokenExpiredException {
		if (StringUtil.isEmpty(token)) {
			throw new InvalidTokenException("access token is missing.");
		}
		String publicKey = configProvider.getServiceConfig(PUBLIC_KEY);
		if (StringUtil.isEmpty(publicKey)) {
			throw new InvalidTokenException("no open api token was issued.");
		}
		try {
			return oAuthTokenProvider.parseToken(token, publicKey);
		} catch (com.evladex.go.oauth.exception.TokenExpiredException e) {
			throw new TokenExpiredException(e.getMessage(), e);
		} catch (com.evladex.go.oauth.exception.InvalidTokenException e) {
			throw new InvalidTokenException(e.getMessage(), e);
		}
	}

	/**
	 * Signs the claims with the system's open API key; the token expires at expiresAt.
	 */
	public synchronized String createToken(Map<String, Object> claims, Date expiresAt) {
		String privateKey = configProvider.getServiceConfig(PRIVATE_KEY);
		if (StringUtil.isEmpty(privateKey) || StringUtil.isEmpty(configProvider.getServiceConfig(PUBLIC_KEY))) {
			KeyPair keyPair = generateKeyPair();
			Base64.Encoder encoder = Base64.getEncoder();
			privateKey = encoder.encodeToString(keyPair.getPrivate().getEncoded());
			configProvider.saveServiceConfig(PRIVATE_KEY, privateKey);
			configProvider.saveServiceConfig(PUBLIC_KEY, encoder.encodeToString(keyPair.getPublic().getEncoded()));
		}
		return oAuthTokenProvider.createToken(claims, privateKey, expiresAt);
	}

	private static KeyPair generateKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
