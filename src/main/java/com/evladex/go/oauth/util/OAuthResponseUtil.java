package com.evladex.go.oauth.util;

import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.error.OAuthError;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.apache.oltu.oauth2.rs.response.OAuthRSResponse;

/**
 * Builds the OAuth 2 error responses (RFC 6750) of the protected resources as JSON.
 */
public final class OAuthResponseUtil {

	private OAuthResponseUtil() {
	}

	/** 401 with error "invalid_token" and the given description. */
	public static OAuthResponse invalidTokenResponse(String description) throws OAuthSystemException {
		return OAuthRSResponse.errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
				.setError(OAuthError.ResourceResponse.INVALID_TOKEN)
				.setErrorDescription(description)
				.buildJSONMessage();
	}

	/**
	 * 401 with error "invalid_token" saying that the token expired; the expired token and the
	 * requested URI are sent back so the client knows which call to repeat after a refresh.
	 */
	public static OAuthResponse expiredTokenResponse(String token, String requestURI) throws OAuthSystemException {
		return OAuthRSResponse.errorResponse(HttpServletResponse.SC_UNAUTHORIZED)
				.setError(OAuthError.ResourceResponse.INVALID_TOKEN)
				.setErrorDescription("The access token expired")
				.setErrorUri(requestURI)
				.setParam("access_token", token)
				.buildJSONMessage();
	}

	/**
	 * The error of a failed token or authorization request (RFC 6749 5.2): the problem's status,
	 * 400 when it has none.
	 */
	public static OAuthResponse exceptionResponse(OAuthProblemException e) throws OAuthSystemException {
		int status = e.getResponseStatus() > 0 ? e.getResponseStatus() : HttpServletResponse.SC_BAD_REQUEST;
		return OAuthASResponse.errorResponse(status).error(e).buildJSONMessage();
	}
}
