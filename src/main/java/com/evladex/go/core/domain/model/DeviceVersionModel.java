package com.evladex.go.core.domain.model;

import java.util.Date;
import java.util.Locale;

import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.DeviceVersion;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A released app version, for the install pages and the admin: its device type, version, update
 * contents, and where the package is (an uploaded file or a store link). As a request, attach
 * names a new package uploaded to the temp folder.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeviceVersionModel {

	private Long id;
	private String deviceType;
	private String version;
	private boolean forceUpdate;
	private String updateContentsKo;
	private String updateContentsEn;
	private String linkType;
	private String linkUrl;
	private AttachFile deviceVersionAttach;
	private AttachModel attach;
	private Date createdAt;
	@JsonIgnore
	private DeviceVersion deviceVersion;

	public DeviceVersionModel(DeviceVersion deviceVersion) {
		this.id = deviceVersion.getId();
		this.deviceType = deviceVersion.getDeviceType().name();
		this.version = deviceVersion.getVersion();
		this.forceUpdate = deviceVersion.isForceUpdate();
		this.updateContentsKo = deviceVersion.getUpdateContentsKo();
		this.updateContentsEn = deviceVersion.getUpdateContentsEn();
		this.linkType = deviceVersion.getLinkType() == null ? null : deviceVersion.getLinkType().getValue();
		this.linkUrl = deviceVersion.getLinkUrl();
		this.deviceVersionAttach = deviceVersion.getDeviceVersionAttach();
		this.createdAt = deviceVersion.getCreatedAt();
		this.deviceVersion = deviceVersion;
	}

	public String getUpdateContentsByLocale(Locale locale) {
		return deviceVersion.getUpdateContents(locale == null ? null : locale.getLanguage());
	}
}
