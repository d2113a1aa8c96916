package com.evladex.go.openapi2;

/**
 * Reads an OpenAPI 2 request URI of the form {context}/openapi2/{version}/{app}/... (a user API)
 * or {context}/openapi2/{version}/server/{app}/... (a server API). For example
 * "/go/openapi2/v1/server/system/host" is a server API of the app "system", and
 * "/go/openapi2/v1/ehr/hrcard/all" a user API of the app "ehr".
 */
public class UrlParser {

	private static final String OPENAPI2_PATH = "/openapi2/";
	private static final String SERVER_SEGMENT = "server";

	private final boolean serverApi;
	private final String serviceAppName;

	public UrlParser(String contextPath, String requestURI) {
		String path = requestURI == null ? "" : requestURI;
		if (contextPath != null && !contextPath.isEmpty() && path.startsWith(contextPath)) {
			path = path.substring(contextPath.length());
		}
		if (path.startsWith(OPENAPI2_PATH)) {
			path = path.substring(OPENAPI2_PATH.length());
		}
		// segments: version, then "server" for server APIs, then the app name
		String[] segments = path.split("/");
		boolean server = segments.length > 1 && SERVER_SEGMENT.equals(segments[1]);
		int appIndex = server ? 2 : 1;
		this.serverApi = server;
		this.serviceAppName = segments.length > appIndex && !segments[appIndex].isEmpty() ? segments[appIndex] : null;
	}

	/** True when the path has "server" right after the version. */
	public boolean isServerApi() {
		return serverApi;
	}

	/** The app segment of the path, or null when the path has none. */
	public String getServiceAppName() {
		return serviceAppName;
	}
}
