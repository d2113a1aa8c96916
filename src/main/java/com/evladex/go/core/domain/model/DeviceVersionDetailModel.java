package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The latest version of a client app against the version a client runs: whether it should update
 * (must, when forceUpdate), what changed, and where the package is downloaded.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeviceVersionDetailModel {

	private String deviceType;
	private String version;
	private String clientVersion;
	private boolean needUpdate;
	private boolean forceUpdate;
	private String updateContents;
	private String linkType;
	private String linkUrl;
	private Date createdAt;
}
