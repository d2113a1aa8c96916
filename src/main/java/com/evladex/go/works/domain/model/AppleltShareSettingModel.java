package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's sharing and its base filter, saved at once.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppleltShareSettingModel {

	private AppletShareModel share;

	private AppletBaseFilterConfigModel baseFilter;
}
