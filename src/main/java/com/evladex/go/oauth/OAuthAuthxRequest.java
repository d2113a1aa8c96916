package com.evladex.go.oauth;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.oltu.oauth2.as.request.OAuthAuthzRequest;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * An authorization request of a client (response_type "code", client_id, redirect_uri, state),
 * with the locale of the page that shows it.
 */
public class OAuthAuthxRequest extends OAuthAuthzRequest {

	private Locale locale;

	public OAuthAuthxRequest(HttpServletRequest request) throws OAuthSystemException, OAuthProblemException {
		super(request);
	}

	/** The request the client sent. */
	public HttpServletRequest getRequest() {
		return request;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
