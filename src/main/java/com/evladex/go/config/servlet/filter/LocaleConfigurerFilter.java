/*
 * initFilterBean looks the resolver up once, from the root context. Each request then puts the
 * session's locale into LocaleContextHolder for the rest of the chain and puts the previous locale
 * back afterwards.
 */
package com.evladex.go.config.servlet.filter;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

import com.evladex.go.core.session.SessionLocaleResolver;

/**
 * Makes the session's locale the locale of the request's thread, also for the Shiro filters'
 * messages before the dispatcher runs.
 */
public class LocaleConfigurerFilter extends OncePerRequestFilter {

	private SessionLocaleResolver localeResolver;

	@Override
	protected void initFilterBean() throws ServletException {
		// Throws IllegalStateException if the root context is not loaded yet, so this filter must
		// start after the context loader.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		// Looked up by type, so the context must hold exactly one SessionLocaleResolver.
		localeResolver = wac.getBean(SessionLocaleResolver.class);
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		Locale previous = LocaleContextHolder.getLocale();
		LocaleContextHolder.setLocale(localeResolver.resolveLocale(request));
		try {
			filterChain.doFilter(request, response);
		} finally {
			// Runs in finally because request threads are pooled; without it, one user's locale
			// would stay on the thread for the next request, also after an exception.
			LocaleContextHolder.setLocale(previous);
		}
	}
}
