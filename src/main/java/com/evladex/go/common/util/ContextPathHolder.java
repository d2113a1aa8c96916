package com.evladex.go.common.util;

/**
 * Holds the servlet context path, set once at startup by GoAppInitializer, for code that has no
 * request at hand. The root context is held as "".
 */
public final class ContextPathHolder {

	private static volatile String contextPath = "";

	private ContextPathHolder() {
	}

	public static void setContextPath(String path) {
		contextPath = (path == null || "/".equals(path)) ? "" : path;
	}

	public static String getContextPath() {
		return contextPath;
	}

	/**
	 * Prefixes a path with the context path, with exactly one "/" between them: with context
	 * "/go", "resources/a.png" and "/resources/a.png" both give "/go/resources/a.png".
	 */
	public static String buildContextPath(String path) {
		if (path == null || path.isEmpty()) {
			return contextPath + "/";
		}
		return contextPath + (path.startsWith("/") ? path : "/" + path);
	}
}
