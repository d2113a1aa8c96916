package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the mobile app loads first: the site's base settings and the company's mobile settings
 * (with the mobile pack licence and the user's font size).
 */
@Getter
@Setter
@NoArgsConstructor
public class MobileBaseConfigModel {

	private BaseConfigModel baseConfig;

	private MobileConfigModel mobileConfig;

	public MobileBaseConfigModel(BaseConfigModel baseConfig, MobileConfigModel mobileConfig) {
		this.baseConfig = baseConfig;
		this.mobileConfig = mobileConfig;
	}
}
