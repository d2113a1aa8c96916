package com.evladex.go.common.util.secure;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of text shared with partner systems under a configured key.
 *
 * <p>Format: the key is a text of 16, 24 or 32 characters whose UTF-8 bytes are the AES-128,
 * -192 or -256 key; the IV is the first 16 bytes of the key; the cipher is AES/CBC/PKCS5Padding;
 * the encrypted text is Base64 (standard alphabet) and the plain text is UTF-8.
 */
public final class AESEncryptor {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private AESEncryptor() {
	}

	/**
	 * Decrypts Base64 text with the key.
	 *
	 * @throws IllegalArgumentException if the key is missing or not 16, 24 or 32 bytes long, or
	 *         if the text is missing, not Base64, or does not decrypt under the key
	 */
	public static String decrypt(String key, String encryptedText) {
		if (encryptedText == null || encryptedText.isEmpty()) {
			throw new IllegalArgumentException("No text to decrypt.");
		}
		byte[] keyBytes = keyBytes(key);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
					new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encryptedText.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("The text does not decrypt under the configured key.", e);
		}
	}

	private static byte[] keyBytes(String key) {
		if (key == null) {
			throw new IllegalArgumentException("No AES key is configured.");
		}
		byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
		if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
			throw new IllegalArgumentException("The AES key must be 16, 24 or 32 bytes long, not " + bytes.length + ".");
		}
		return bytes;
	}
}
