package com.evladex.go.core.service;

import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.codec.binary.Base32;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.model.OTPDeviceModel;
import com.evladex.go.core.domain.model.OtpCodeModel;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.repository.OTPDeviceRepository;

/**
 * A user's OTP device (its TOTP key): registration with a key drawn for the session, the code
 * check, removal.
 */
@Service
public class OTPDeviceService {

	static final String REGIST_KEY = "otpRegistKey";
	static final int KEY_BYTES = 20;

	@Autowired
	private OTPDeviceRepository otpDeviceRepository;

	@Autowired
	private OtpAdminService otpAdminService;

	private final SecureRandom random = new SecureRandom();

	public OTPDevice getByUserId(Long userId) {
		return userId == null ? null : otpDeviceRepository.findByUserId(userId);
	}

	public boolean isRegist(Long userId) {
		return getByUserId(userId) != null;
	}

	/**
	 * Draws a new key (Base32) for the user to enter in an authenticator app; it is kept in the
	 * session until the registration confirms it.
	 */
	public String getOTPRegistCode(Long userId) {
		byte[] key = new byte[KEY_BYTES];
		random.nextBytes(key);
		String secret = new Base32().encodeAsString(key).replace("=", "");
		SecurityUtils.getSubject().getSession().setAttribute(REGIST_KEY, userId + ":" + secret);
		return secret;
	}

	/**
	 * Registers the key drawn for this session once the app's code proves it was entered.
	 */
	@Transactional
	public OTPDeviceModel regist(Long userId, OTPDeviceModel model) {
		if (isRegist(userId)) {
			throw new DuplicatedException(ExceptionMessageKey.DUPLICATED_OTP_DEVICE);
		}
		Session session = SecurityUtils.getSubject().getSession();
		Object pending = session.getAttribute(REGIST_KEY);
		if (pending == null || !pending.toString().startsWith(userId + ":")) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		String secret = pending.toString().substring(pending.toString().indexOf(':') + 1);
		String code = model.getOtpCode() == null ? "" : model.getOtpCode().trim();
		Long step = code.matches("\\d{6}") ? OtpAdminService.matchStep(secret, code) : null;
		if (step == null) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		session.removeAttribute(REGIST_KEY);
		OTPDevice device = new OTPDevice();
		device.setUserId(userId);
		device.setSecretKey(secret);
		device.setDeviceId(UUID.randomUUID().toString());
		device.setDeviceName(model.getDeviceName());
		device.setLastUsedStep(step);
		return new OTPDeviceModel(otpDeviceRepository.save(device));
	}

	/**
	 * Removes the user's device; an admin may remove any user's.
	 */
	@Transactional
	public void delete(Long userId, String deviceId, boolean byAdmin) {
		OTPDevice device = getByUserId(userId);
		if (device == null || (!byAdmin && !device.getDeviceId().equals(deviceId))) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		otpDeviceRepository.delete(device);
	}

	/**
	 * The server's time (epoch milliseconds), for an app to correct its clock.
	 */
	public String getSyncTimeOfServer(Long userId) {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Whether the code is the user's current one-time password (see OtpAdminService.validateCode).
	 */
	public boolean checkCode(Long userId, String code) {
		OtpCodeModel model = new OtpCodeModel();
		model.setUserCode(code);
		try {
			return otpAdminService.validateCode(userId, model).isValid();
		} catch (BadRequestException e) {
			return false;
		}
	}
}
