package com.evladex.go.oauth.util;

import com.evladex.go.common.util.StringUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.common.message.OAuthResponse;

/**
 * Reads the OAuth values of a request and writes OAuth responses.
 */
public final class WebUtils {

	private static final String BEARER = "Bearer ";

	private WebUtils() {
	}

	/**
	 * The bearer token of the Authorization header, else the "access_token" parameter (RFC 6750);
	 * null when there is none.
	 */
	public static String getAccessToken(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		if (header != null && header.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
			return emptyToNull(header.substring(BEARER.length()).trim());
		}
		return emptyToNull(request.getParameter("access_token"));
	}

	/** The "client_id" parameter, else header; null when there is none. */
	public static String getClientId(HttpServletRequest request) {
		return getValue(request, "client_id");
	}

	/** The "company_uuid" parameter, else header; null when there is none. */
	public static String getCompanyUuid(HttpServletRequest request) {
		return getValue(request, "company_uuid");
	}

	/**
	 * Writes the status, headers and JSON body of the OAuth response.
	 */
	public static void writeOAuthJsonResponse(HttpServletResponse response, OAuthResponse oAuthResponse) {
		response.setStatus(oAuthResponse.getResponseStatus());
		response.setContentType("application/json;charset=UTF-8");
		for (Map.Entry<String, String> header : oAuthResponse.getHeaders().entrySet()) {
			response.setHeader(header.getKey(), header.getValue());
		}
		try {
			if (oAuthResponse.getBody() != null) {
				response.getWriter().write(oAuthResponse.getBody());
			}
			response.getWriter().flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String getValue(HttpServletRequest request, String name) {
		String value = emptyToNull(request.getParameter(name));
		return value != null ? value : emptyToNull(request.getHeader(name));
	}

	private static String emptyToNull(String value) {
		return StringUtil.isEmpty(value) ? null : value;
	}
}
