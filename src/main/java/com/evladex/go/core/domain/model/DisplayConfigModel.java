package com.evladex.go.core.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The images a company shows on its pages, as URLs ready for the page, whether its org chart
 * opens at the user's department, and the other display settings the admin added by key.
 */
@Getter
@Setter
@NoArgsConstructor
public class DisplayConfigModel {

	/** The keys of the settings this model has fields for. */
	public static final String[] PRESERVED_KEYS = { "loginThumb", "mobileThumb", "faviconPath", "orgPullUp" };

	private String loginThumb;

	private String mobileThumb;

	private String faviconPath;

	private boolean orgPullUp;

	/** The other display settings, by key. */
	@JsonIgnore
	private Map<String, String> extra = new LinkedHashMap<>();

	/** Every display setting by key, the preserved ones first. */
	public Map<String, Object> convertToMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("loginThumb", loginThumb);
		map.put("mobileThumb", mobileThumb);
		map.put("faviconPath", faviconPath);
		map.put("orgPullUp", orgPullUp);
		map.putAll(getDisplayConfigExclusionPreservedKey());
		return map;
	}

	/** The display settings other than the preserved ones. */
	@JsonIgnore
	public Map<String, Object> getDisplayConfigExclusionPreservedKey() {
		return new LinkedHashMap<>(extra);
	}
}
