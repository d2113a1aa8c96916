/*
 * Keeps a locale chosen through setLocale in SessionContext. That choice outlasts the request and
 * ranks above the user's profile locale.
 */
package com.evladex.go.core.session;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;

import com.evladex.go.core.domain.model.SessionUser;

/**
 * Resolves the locale from the session: the locale chosen for the session, else the signed-in
 * user's, else the request's.
 */
public class SessionLocaleResolver implements LocaleResolver {

	private final SessionContext sessionContext;

	public SessionLocaleResolver(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		// A locale stored for the session wins, even over the signed-in user's saved one.
		Locale locale = sessionContext.getShiroSessionLocale();
		if (locale != null) {
			return locale;
		}
		SessionUser user = sessionContext.getSessionUser();
		if (user != null && StringUtils.hasText(user.getLocale())) {
			// A blank locale string falls through to the request's locale; a value such as "en_US"
			// parses to English (United States).
			return StringUtils.parseLocaleString(user.getLocale());
		}
		return request.getLocale();
	}

	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
		// The request and response go unused; the choice is stored only in the session, so the
		// next resolveLocale returns it first.
		setSessionLocale(locale);
	}

	public void setSessionLocale(Locale locale) {
		sessionContext.setShiroSessionLocale(locale);
	}
}
