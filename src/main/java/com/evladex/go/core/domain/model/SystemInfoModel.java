package com.evladex.go.core.domain.model;

import java.util.Locale;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The system's install locale: as installed ("ko_KR" style), as a Locale and its language.
 */
@Getter
@Setter
@NoArgsConstructor
public class SystemInfoModel {

	private String installLocale;
	private Locale locale;
	private String language;

	public SystemInfoModel(String installLocale) {
		this.installLocale = installLocale;
	}
}
