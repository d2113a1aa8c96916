package com.evladex.go.core.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.ApnsToken;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.ApnsTokenRepository;

/**
 * The APNs tokens of users' iOS devices. A device has one token for the user signed in on it:
 * registering again replaces the device's token, and a token moves to the user who registers it
 * last. Removing a token takes it offline.
 */
@Service
@Transactional(readOnly = true)
public class ApnsTokenService {

	@Autowired
	private ApnsTokenRepository apnsTokenRepository;

	/** Registers the device's token for the user, online; gives its id. */
	@Transactional
	public Long addToken(Long userId, String token, String deviceId) {
		if (StringUtil.isEmpty(token) || StringUtil.isEmpty(deviceId)) {
			throw new InvalidParameterException("a token and a device id are needed");
		}
		ApnsToken apnsToken = apnsTokenRepository.findByToken(token);
		ApnsToken ofDevice = apnsTokenRepository.findByUserIdAndDeviceId(userId, deviceId);
		if (apnsToken == null) {
			apnsToken = ofDevice == null ? new ApnsToken() : ofDevice;
		} else if (ofDevice != null && !ofDevice.getId().equals(apnsToken.getId())) {
			apnsTokenRepository.delete(ofDevice);
		}
		apnsToken.setUserId(userId);
		apnsToken.setToken(token);
		apnsToken.setDeviceId(deviceId);
		apnsToken.setOnline(true);
		apnsToken.setUpdatedAt(new Date());
		return apnsTokenRepository.save(apnsToken).getId();
	}

	/** Takes the user's token offline; NotFoundException when it is not the user's. */
	@Transactional
	public void removeToken(Long userId, Long tokenId) {
		ApnsToken apnsToken = apnsTokenRepository.findByIdAndUserId(tokenId, userId);
		if (apnsToken == null) {
			throw new NotFoundException("token not found: " + tokenId);
		}
		apnsToken.setOnline(false);
		apnsToken.setUpdatedAt(new Date());
	}

	/** Ids of the user's online tokens. */
	public List<Long> getTokensOnline(User user) {
		return apnsTokenRepository.findByUserIdAndOnlineTrueOrderByIdAsc(user.getId()).stream().map(ApnsToken::getId).collect(Collectors.toList());
	}
}
