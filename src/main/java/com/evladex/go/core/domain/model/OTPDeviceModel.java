package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.OTPMediaType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's OTP device; on registration, also the code the authenticator app shows.
 */
@Getter
@Setter
@NoArgsConstructor
public class OTPDeviceModel {

	private Long userId;
	private String deviceId;
	private String deviceName;
	private Date createdAt;
	/** The app's current code, sent when registering. */
	private String otpCode;

	/** In the company's OTP user lists: the user, and whether and how his OTP is set. */
	private String name;
	private String loginId;
	private String email;
	private boolean registered;
	private OTPMediaType mediaType;
	private boolean used = true;

	public OTPDeviceModel(User user, OTPDevice device) {
		this.userId = user.getId();
		this.name = user.getName();
		this.loginId = user.getLoginId();
		this.email = user.getEmail();
		if (device != null) {
			this.deviceId = device.getDeviceId();
			this.deviceName = device.getDeviceName();
			this.createdAt = device.getCreatedAt();
			this.registered = true;
			this.mediaType = device.getMediaTypeOrDefault();
			this.used = device.isInUse();
		}
	}

	public OTPDeviceModel(OTPDevice device) {
		this.userId = device.getUserId();
		this.deviceId = device.getDeviceId();
		this.deviceName = device.getDeviceName();
		this.createdAt = device.getCreatedAt();
	}
}
