package com.evladex.go.oauth.component;

import com.evladex.go.oauth.exception.InvalidTokenException;
import com.evladex.go.oauth.exception.TokenExpiredException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Issues and checks signed tokens in the JWT compact form (RS256):
 * base64url(header).base64url(claims).base64url(signature).
 * Keys are Base64 text (PEM armour allowed): X.509 SubjectPublicKeyInfo for public keys,
 * PKCS#8 for private keys. "exp" and "iat" are seconds since the epoch.
 */
@Component
public class OAuthTokenProvider {

	private static final String HEADER = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE = new TypeReference<LinkedHashMap<String, Object>>() {};

	/**
	 * Signs the claims with the private key; the token expires at expiresAt.
	 */
	public String createToken(Map<String, Object> claims, String privateKey, Date expiresAt) {
		Map<String, Object> payload = new LinkedHashMap<>(claims);
		payload.put("iat", System.currentTimeMillis() / 1000);
		payload.put("exp", expiresAt.getTime() / 1000);
		try {
			String content = encode(HEADER.getBytes(StandardCharsets.UTF_8)) + "." + encode(MAPPER.writeValueAsBytes(payload));
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(toPrivateKey(privateKey));
			signature.update(content.getBytes(StandardCharsets.US_ASCII));
			return content + "." + encode(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException("token signing failed.", e);
		}
	}

	/**
	 * Returns the claims of a token signed with the key pair of publicKey.
	 *
	 * @throws InvalidTokenException when the token is malformed, not RS256 or its signature does not verify
	 * @throws TokenExpiredException when the token verified but its "exp" has passed
	 */
	public Map<String, Object> parseToken(String token, String publicKey) throws InvalidTokenException, TokenExpiredException {
		if (token == null || publicKey == null) {
			throw new InvalidTokenException("token or key is missing.");
		}
		String[] parts = token.trim().split("\\.", -1);
		if (parts.length != 3) {
			throw new InvalidTokenException("token is not in compact form.");
		}

		Map<String, Object> claims;
		try {
			Map<String, Object> header = MAPPER.readValue(decode(parts[0]), MAP_TYPE);
			if (!"RS256".equals(header.get("alg"))) {
				throw new InvalidTokenException("unsupported algorithm: " + header.get("alg"));
			}
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(toPublicKey(publicKey));
			signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			if (!signature.verify(decode(parts[2]))) {
				throw new InvalidTokenException("token signature does not verify.");
			}
			claims = MAPPER.readValue(decode(parts[1]), MAP_TYPE);
		} catch (InvalidTokenException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidTokenException("token cannot be read: " + e.getMessage(), e);
		}

		Object exp = claims.get("exp");
		if (exp != null && !(exp instanceof Number)) {
			throw new InvalidTokenException("exp is not a number.");
		}
		if (exp != null && ((Number) exp).longValue() * 1000 <= System.currentTimeMillis()) {
			throw new TokenExpiredException("token expired at " + new Date(((Number) exp).longValue() * 1000));
		}
		return claims;
	}

	/**
	 * A new 2048-bit RSA key pair as Base64 text: the public key (X.509) first, then the private
	 * key (PKCS#8).
	 */
	public String[] generateKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair keyPair = generator.generateKeyPair();
			Base64.Encoder encoder = Base64.getEncoder();
			return new String[] {encoder.encodeToString(keyPair.getPublic().getEncoded()),
					encoder.encodeToString(keyPair.getPrivate().getEncoded())};
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PublicKey toPublicKey(String key) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes(key)));
	}

	private static PrivateKey toPrivateKey(String key) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes(key)));
	}

	private static byte[] keyBytes(String key) {
		return Base64.getMimeDecoder().decode(key.replaceAll("-----[A-Z ]+-----", ""));
	}

	private static String encode(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static byte[] decode(String part) {
		return Base64.getUrlDecoder().decode(part);
	}
}
