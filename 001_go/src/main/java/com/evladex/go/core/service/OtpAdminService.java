package com.evladex.go.core.service;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.model.OtpCodeModel;
import com.evladex.go.core.repository.OTPDeviceRepository;

/**
 * Admin OTP: checks codes of a user's registered OTP key (TOTP, RFC 6238: HMAC-SHA1, 30 second
 * steps, 6 digits, one step of clock drift either way) and resets a registration from a mailed
 * link.
 */
@Service
@Transactional(readOnly = true)
public class OtpAdminService {

	private static final Logger log = LoggerFactory.getLogger(OtpAdminService.class);

	/**
	 * System setting holding the AES key (base64, 16, 24 or 32 bytes) of the reset links.
	 */
	public static final String OTP_RESET_KEY = "otp_reset_key";

	private static final long TIME_STEP_MILLIS = 30_000L;
	private static final int DIGITS = 6;
	private static final int DIGITS_MODULUS = 1_000_000;
	private static final int ALLOWED_DRIFT_STEPS = 1;
	private static final int GCM_IV_LENGTH = 12;
	private static final int GCM_TAG_BITS = 128;

	@Autowired
	private OTPDeviceRepository otpDeviceRepository;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * Accepts the code when it matches the user's key now or one step before or after, and no code
	 * of that step or a later one passed before. Returns the model marked valid.
	 *
	 * @throws BadRequestException when the user has no key or the code does not pass; it changes
	 *         nothing, so it does not mark a surrounding transaction for rollback
	 */
	@Transactional(noRollbackFor = BadRequestException.class)
	public OtpCodeModel validateCode(Long userId, OtpCodeModel otpCodeModel) {
		String invalid = messageSourceHelper.getMessage("otpLogin.message.invalid_otp");
		String code = otpCodeModel == null || otpCodeModel.getUserCode() == null ? "" : otpCodeModel.getUserCode().trim();
		if (userId == null || !code.matches("\\d{" + DIGITS + "}")) {
			throw new BadRequestException(invalid);
		}
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		if (device == null || StringUtil.isEmpty(device.getSecretKey())) {
			throw new BadRequestException(messageSourceHelper.getMessage("otp.message.not_registered"));
		}

		byte[] key = new Base32().decode(device.getSecretKey().replace(" ", "").toUpperCase());
		long now = System.currentTimeMillis() / TIME_STEP_MILLIS;
		Long matched = null;
		for (long step = now - ALLOWED_DRIFT_STEPS; step <= now + ALLOWED_DRIFT_STEPS; step++) {
			if (MessageDigest.isEqual(totp(key, step).getBytes(StandardCharsets.US_ASCII), code.getBytes(StandardCharsets.US_ASCII))) {
				matched = step;
			}
		}
		if (matched == null || (device.getLastUsedStep() != null && matched <= device.getLastUsedStep())) {
			throw new BadRequestException(invalid);
		}
		device.setLastUsedStep(matched);
		otpDeviceRepository.save(device);

		OtpCodeModel result = new OtpCodeModel();
		result.setValid(true);
		return result;
	}

	/**
	 * Resets (deletes) the OTP key of the user a reset link names, so that the user registers a new
	 * one. The link's query is base64url(iv[12] + AES/GCM ciphertext) of
	 * "userId=&lt;id&gt;&amp;expiresAt=&lt;epoch millis&gt;" under the key in OTP_RESET_KEY. Puts
	 * "otpResetSuccess" (boolean) and "message" into the model.
	 */
	@Transactional
	public void doOtpResetWithModel(String encryptedQuery, Model model) {
		boolean success = false;
		String messageKey;
		Map<String, String> query = decryptQuery(encryptedQuery);
		Long userId = query == null ? null : parseLong(query.get("userId"));
		Long expiresAt = query == null ? null : parseLong(query.get("expiresAt"));
		if (userId == null || expiresAt == null) {
			messageKey = "otp.reset.message.invalid";
		} else if (expiresAt < System.currentTimeMillis()) {
			messageKey = "otp.reset.message.expired";
		} else {
			OTPDevice device = otpDeviceRepository.findByUserId(userId);
			if (device == null) {
				messageKey = "otp.reset.message.not_registered";
			} else {
				otpDeviceRepository.delete(device);
				success = true;
				messageKey = "otp.reset.message.success";
				log.info("OTP key of user {} reset by link", userId);
			}
		}
		model.addAttribute("otpResetSuccess", success);
		model.addAttribute("title", messageSourceHelper.getMessage("otp.reset.title"));
		model.addAttribute("message", messageSourceHelper.getMessage(messageKey));
	}

	private String totp(byte[] key, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			int offset = hash[hash.length - 1] & 0x0f;
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			return String.format("%0" + DIGITS + "d", binary % DIGITS_MODULUS);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The query's parameters, or null when it cannot be read with the reset key.
	 */
	private Map<String, String> decryptQuery(String encryptedQuery) {
		String keyValue = configProvider.getServiceConfig(OTP_RESET_KEY);
		if (StringUtil.isEmpty(encryptedQuery) || StringUtil.isEmpty(keyValue)) {
			return null;
		}
		try {
			byte[] data = Base64.getUrlDecoder().decode(encryptedQuery.trim());
			if (data.length <= GCM_IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(keyValue.trim()), "AES"),
					new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_LENGTH));
			String plain = new String(cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
			Map<String, String> params = new HashMap<>();
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			return params;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			log.debug("unreadable OTP reset query", e);
			return null;
		}
	}

	private Long parseLong(String value) {
		try {
			return value == null ? null : Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
