/*
 * Both methods get their Cipher from cipher(), which checks the key length for the algorithm and
 * returns it initialised for the mode; encrypt turns UTF-8 text into Base64 and decrypt reverses
 * that. Bad keys or input throw IllegalArgumentException, while cipher errors, such as bad padding
 * under a wrong key, pass out as GeneralSecurityException.
 */
package com.evladex.go.common.util.secure;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text shared with partner systems. "AES" works as AESEncryptor describes
 * (a 16, 24 or 32 byte key, the IV its first 16 bytes, CBC with PKCS5 padding, Base64 text);
 * "DES3" the same with a 24 byte key (the IV its first 8 bytes). Other algorithms are refused.
 */
public final class SecureUtil {

	private SecureUtil() {
	}

	public static String encrypt(String algorithm, String key, String plainText) throws GeneralSecurityException {
		if (plainText == null) {
			throw new IllegalArgumentException("No text to encrypt.");
		}
		// Only null is refused, so empty text is encrypted: with AES it pads to one 16-byte block,
		// which is 24 Base64 characters.
		byte[] encrypted = cipher(algorithm, key, Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String decrypt(String algorithm, String key, String encryptedText) throws GeneralSecurityException {
		if (encryptedText == null || encryptedText.isEmpty()) {
			throw new IllegalArgumentException("No text to decrypt.");
		}
		// Surrounding whitespace is trimmed first; text that is not Base64 makes the decoder throw
		// IllegalArgumentException.
		byte[] plain = cipher(algorithm, key, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptedText.trim()));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(String algorithm, String key, int mode) throws GeneralSecurityException {
		if (key == null) {
			throw new IllegalArgumentException("No key is given.");
		}
		// Length counts UTF-8 bytes, so a 16-character key holding one two-byte character is 17
		// bytes and is refused.
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		if ("AES".equalsIgnoreCase(algorithm)) {
			if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
				throw new IllegalArgumentException("An AES key must be 16, 24 or 32 bytes long.");
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
			return cipher;
		}
		// The JCE name "DESede" is accepted too.
		if ("DES3".equalsIgnoreCase(algorithm) || "DESEDE".equalsIgnoreCase(algorithm)) {
			if (keyBytes.length != 24) {
				throw new IllegalArgumentException("A DES3 key must be 24 bytes long.");
			}
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			// The IV is 8 bytes because DESede blocks are 8 bytes, against 16 for AES.
			cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(Arrays.copyOf(keyBytes, 8)));
			return cipher;
		}
		throw new IllegalArgumentException("Unknown algorithm: " + algorithm);
	}
}
