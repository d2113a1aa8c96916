package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.model.OtpCodeModel;
import com.evladex.go.core.repository.OTPDeviceRepository;

/**
 * A user's registered OTP device (its TOTP key).
 */
@Service
public class OTPDeviceService {

	@Autowired
	private OTPDeviceRepository otpDeviceRepository;

	@Autowired
	private OtpAdminService otpAdminService;

	public OTPDevice getByUserId(Long userId) {
		return userId == null ? null : otpDeviceRepository.findByUserId(userId);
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
