package com.evladex.go.core.shiro;

import com.evladex.go.core.domain.AppName;

import lombok.Getter;

/**
 * What a request asks for: the app of its path (/api/{app}/... or /app/{app}/...) and the method.
 */
@Getter
public class AccessData {

	private final String uri;
	private final String method;
	private AppName app;

	public AccessData(String uri, String method) {
		this.uri = uri;
		this.method = method;
	}

	public AccessData build() {
		String[] segments = uri == null ? new String[0] : uri.split("/");
		if (segments.length > 2 && ("api".equals(segments[1]) || "app".equals(segments[1]))) {
			app = AppName.fromName(segments[2]);
		}
		return this;
	}

	public String getFull() {
		return method + " " + uri;
	}
}
