package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's mobile settings, with the user's mobile font size.
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileConfigModel {

	/** The install has the mobile pack licence. */
	private boolean mobilePackLicensed;
	/** The company lets its users use the mobile app. */
	private boolean mobileAppUse;
	private boolean attachDownload;
	private boolean screenCapture;
	/** "small", "normal" or "large". */
	private String fontSize;
}
