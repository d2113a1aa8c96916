package com.evladex.go.core.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A push to a device: the title and text shown, the badge number, whether it sounds and vibrates,
 * and data for the app (e.g. the notification id and link).
 */
@Getter
@Setter
@NoArgsConstructor
public class PushMessageModel {

	private String title;
	private String body;
	private long badge;
	private boolean sound;
	private boolean vibration;
	private Map<String, String> data = new LinkedHashMap<>();
}
