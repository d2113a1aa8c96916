package com.evladex.go.core.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Swagger (springfox) paths of the OpenAPI 2 documentation.
 */
public final class SwaggerConstants {

	/**
	 * The documentation URLs below "/openapi2" that OpenApi2ServletConfig forwards to springfox;
	 * they are served without an access token.
	 */
	public static final List<String> SWAGGER_URL_LIST = Collections.unmodifiableList(Arrays.asList(
			"/v2/api-docs",
			"/swagger-resources",
			"/swagger-resources/configuration/ui",
			"/swagger-resources/configuration/security",
			"/swagger-ui.html"));

	private SwaggerConstants() {
	}
}
