package com.evladex.go.core.domain.model.converter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.domain.MenuConfig;

/**
 * Turns menu configs into what pages use: the URL to open and the menu as page data.
 */
@Component
public class MenuConfigConverter {

	/**
	 * An absolute http(s) URL stays as it is; a path inside the site gets the context path.
	 */
	public String toUrl(MenuConfig menu) {
		String url = menu.getUrl() == null ? "" : menu.getUrl().trim();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return ContextPathHolder.buildContextPath(url);
	}

	public Map<String, Object> toMap(MenuConfig menu) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("id", menu.getId());
		map.put("name", menu.getName());
		map.put("appName", menu.getAppName());
		map.put("url", toUrl(menu));
		return map;
	}
}
