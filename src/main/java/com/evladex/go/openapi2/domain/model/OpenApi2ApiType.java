package com.evladex.go.openapi2.domain.model;

/**
 * Whether an OpenAPI 2 call was made with a user token or as a server (client token) call.
 */
public enum OpenApi2ApiType {

	USER("user"),
	SERVER("server");

	private final String name;

	private OpenApi2ApiType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
