package com.evladex.go.core.openapi2.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's notification setting of one app: the web app has desktop notifications only; the mobile
 * app has sound, vibration, preview and a quiet time ("HH:mm" to "HH:mm"). Items that do not
 * apply are left out.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppNotiSettingV1Model {

	private Boolean desktopNoti;

	private Boolean sound;

	private Boolean vibration;

	private Boolean preview;

	private Boolean doNotDisturb;

	private String doNotDisturbStart;

	private String doNotDisturbEnd;
}
