package com.evladex.go.core.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.MobileDeviceAllow;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.MobileDeviceModel;
import com.evladex.go.core.repository.MobileDeviceAllowRepository;

/**
 * Mobile devices' requests to use an account: a device asks once (before sign-in) and waits for an
 * admin to allow or deny it.
 */
@Service
@Transactional(readOnly = true)
public class MobileDeviceAllowWebService {

	@Autowired
	private MobileDeviceAllowRepository mobileDeviceAllowRepository;

	/** The device's request for the user's account; a device that asked before keeps its request. */
	@Transactional
	public MobileDeviceModel create(User user, MobileDeviceModel model) {
		if (user.isNotActiveUser()) {
			throw new NotFoundException("no active user: " + user.getLoginId());
		}
		if (StringUtil.isEmpty(model.getDeviceId())) {
			throw new BadRequestException("a device id is needed");
		}
		MobileDeviceAllow allow = mobileDeviceAllowRepository.findByUserAndDeviceId(user, model.getDeviceId());
		if (allow == null) {
			allow = new MobileDeviceAllow();
			allow.setUser(user);
			allow.setDeviceId(model.getDeviceId());
			allow.setDeviceModel(model.getDeviceModel());
			allow.setOsType(model.getOsType());
			allow = mobileDeviceAllowRepository.save(allow);
		}
		return new MobileDeviceModel(allow);
	}

	/** The state of the device's request ("status": WAIT, ALLOW or DENY); NotFoundException when it never asked. */
	public Map<String, String> getStatus(User user, String deviceId) {
		MobileDeviceAllow allow = mobileDeviceAllowRepository.findByUserAndDeviceId(user, deviceId);
		if (allow == null) {
			throw new NotFoundException("no request of the device: " + deviceId);
		}
		Map<String, String> status = new LinkedHashMap<>();
		status.put("deviceId", deviceId);
		status.put("status", allow.getStatus().name());
		return status;
	}
}
