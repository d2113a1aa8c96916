package com.evladex.go.config.initializer;

import javax.servlet.ServletContext;

/**
 * The default profiles, used when no spring.profiles.active is set: each comes from a system
 * property or a context init parameter named go.profile.server, go.profile.db and
 * go.profile.service, else from its default (production, h2, user).
 */
public class DefaultProfiles {

	public enum Profile {
		SERVER("go.profile.server", "production"), DB("go.profile.db", "h2"), SERVICE("go.profile.service", "user");

		private final String key;
		private final String defaultValue;

		Profile(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}
	}

	private final ServletContext servletContext;

	public DefaultProfiles(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public String get(Profile profile) {
		String value = System.getProperty(profile.key);
		if (value == null) {
			value = servletContext.getInitParameter(profile.key);
		}
		return value == null ? profile.defaultValue : value;
	}
}
