package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.FcmDevice;
import com.evladex.go.core.repository.FcmDeviceRepository;

/**
 * The FCM devices of users. A device has one registration token for the user signed in on it:
 * adding again replaces the device's token, and a token moves to the user who adds it last.
 */
@Service
@Transactional(readOnly = true)
public class FcmDeviceWebService {

	@Autowired
	private FcmDeviceRepository fcmDeviceRepository;

	@Transactional
	public FcmDevice add(Long userId, String name, String token, String deviceId) {
		if (StringUtil.isEmpty(token)) {
			throw new InvalidParameterException("a registration token is needed");
		}
		FcmDevice device = fcmDeviceRepository.findByToken(token);
		FcmDevice ofDevice = StringUtil.isEmpty(deviceId) ? null : fcmDeviceRepository.findByUserIdAndDeviceId(userId, deviceId);
		if (device == null) {
			device = ofDevice == null ? new FcmDevice() : ofDevice;
		} else if (ofDevice != null && !ofDevice.getId().equals(device.getId())) {
			fcmDeviceRepository.delete(ofDevice);
		}
		device.setUserId(userId);
		device.setName(name);
		device.setToken(token);
		device.setDeviceId(deviceId);
		return fcmDeviceRepository.save(device);
	}

	/** Removes the user's device of the token; NotFoundException when it is not the user's. */
	@Transactional
	public void remove(Long userId, String token) {
		FcmDevice device = fcmDeviceRepository.findByUserIdAndToken(userId, token);
		if (device == null) {
			throw new NotFoundException("device not found");
		}
		fcmDeviceRepository.delete(device);
	}
}
