/*
 * Copies a registered UserMobileDevice field by field into a plain model for responses, with no
 * conversion of any value.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.UserMobileDevice;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mobile device a user registered.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserMobileDeviceModel {

	private Long id;
	private Long userId;
	private String deviceId;
	private String name;
	private String deviceModel;
	private String osType;
	private String appVersion;
	private Date createdAt;
	private Date updatedAt;

	/**
	 * The device must not be null; every field, the two dates included, is taken as the entity's
	 * getters return it.
	 */
	public UserMobileDeviceModel(UserMobileDevice device) {
		this.id = device.getId();
		this.userId = device.getUserId();
		this.deviceId = device.getDeviceId();
		this.name = device.getName();
		this.deviceModel = device.getDeviceModel();
		this.osType = device.getOsType();
		this.appVersion = device.getAppVersion();
		this.createdAt = device.getCreatedAt();
		this.updatedAt = device.getUpdatedAt();
	}
}
