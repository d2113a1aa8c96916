package com.evladex.go.core.domain.model;

import java.util.Locale;

import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.DeviceVersion;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A released app version, for the install pages: its version, update contents, and where the
 * package is (an uploaded file or a store link).
 */
@Getter
@NoArgsConstructor
public class DeviceVersionModel {

	private Long id;
	private String version;
	private boolean forceUpdate;
	private String linkType;
	private String linkUrl;
	private AttachFile deviceVersionAttach;
	private DeviceVersion deviceVersion;

	public DeviceVersionModel(DeviceVersion deviceVersion) {
		this.id = deviceVersion.getId();
		this.version = deviceVersion.getVersion();
		this.forceUpdate = deviceVersion.isForceUpdate();
		this.linkType = deviceVersion.getLinkType() == null ? null : deviceVersion.getLinkType().getValue();
		this.linkUrl = deviceVersion.getLinkUrl();
		this.deviceVersionAttach = deviceVersion.getDeviceVersionAttach();
		this.deviceVersion = deviceVersion;
	}

	public String getUpdateContentsByLocale(Locale locale) {
		return deviceVersion.getUpdateContents(locale == null ? null : locale.getLanguage());
	}
}
