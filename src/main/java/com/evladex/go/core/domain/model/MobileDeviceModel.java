/*
 * Flattens a MobileDeviceAllow record into one row for device lists: the device's own fields plus
 * the id, name and login id of the user it asks to use.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.MobileDeviceAllow;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mobile device's request to use an account, and its state (WAIT, ALLOW or DENY).
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileDeviceModel {

	private Long id;
	private Long userId;
	private String name;
	private String loginId;
	private String deviceId;
	private String deviceModel;
	private String osType;
	private String status;
	private Date createdAt;

	public MobileDeviceModel(MobileDeviceAllow allow) {
		this.id = allow.getId();
		this.userId = allow.getUser().getId();
		this.name = allow.getUser().getName();
		this.loginId = allow.getUser().getLoginId();
		this.deviceId = allow.getDeviceId();
		this.deviceModel = allow.getDeviceModel();
		this.osType = allow.getOsType();
		// Kept as the enum constant's name rather than the enum itself, so the row carries a plain
		// string.
		this.status = allow.getStatus().name();
		this.createdAt = allow.getCreatedAt();
	}
}
