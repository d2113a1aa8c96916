package com.evladex.go.common.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Web serving settings, from go.properties.
 */
@Component
public class WebProperties {

	/** Cache period of static resources, in seconds. */
	@Value("${web.cache.time:86400}")
	private int webCacheTime;

	public int getWebCacheTime() {
		return webCacheTime;
	}
}
