package com.evladex.go.core.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which notifications a user gets: each category's code with on or off, and whether they pop up
 * on the desktop.
 */
@Getter
@Setter
@NoArgsConstructor
public class NotiSettingModel {

	private boolean desktopNoti = true;

	private Map<String, Boolean> categories = new LinkedHashMap<>();
}
