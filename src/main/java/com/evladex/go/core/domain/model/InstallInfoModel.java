package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How far the install went: installed or not, its step, locale, default domain and version.
 */
@Getter
@Setter
@NoArgsConstructor
public class InstallInfoModel {

	private boolean installed;
	private String installState;
	private String installLocale;
	private String defaultDomain;
	private String version;
}
