package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How the mobile app shows a user's pushes: with sound, with vibration, with the message (else a
 * plain "new notification"), and no pushes in a quiet time ("HH:mm" to "HH:mm", user's time zone).
 */
@Getter
@Setter
@NoArgsConstructor
public class UserAppNotiSettingModel {

	private boolean sound = true;
	private boolean vibration = true;
	private boolean preview = true;
	private boolean doNotDisturb;
	private String doNotDisturbStart;
	private String doNotDisturbEnd;
}
