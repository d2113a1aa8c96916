package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the user side's pages need first: brand, versions, looks, the user's locale and device.
 */
@Getter
@Setter
@NoArgsConstructor
public class BaseConfigModel {

	private String brandName;
	private String version;
	private String webRevision;
	private String colorStyle;
	private Long companyId;
	private String companyName;
	private String locale;
	/** The device type the pages run on, e.g. "PC". */
	private String deviceType;
	/** The org chart service is on for the company. */
	private boolean useOrg;
	private boolean mobilePackLicensed;
}
