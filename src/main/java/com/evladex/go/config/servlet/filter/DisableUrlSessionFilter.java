/*
 * Passes the rest of the chain a wrapper around the response in which all four URL-encoding
 * methods return their argument unchanged. The container's session id rewriting therefore never
 * reaches the page or the Location header.
 */
package com.evladex.go.config.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Keeps session ids out of URLs: links and redirects are never rewritten with a session id.
 */
public class DisableUrlSessionFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		filterChain.doFilter(request, new HttpServletResponseWrapper(response) {
			@Override
			public String encodeURL(String url) {
				return url;
			}

			@Override
			public String encodeRedirectURL(String url) {
				return url;
			}

			// The deprecated variants are overridden too, because otherwise the wrapper passes
			// them to the container, which would still add the id.
			@Override
			@SuppressWarnings("deprecation")
			public String encodeUrl(String url) {
				return url;
			}

			@Override
			@SuppressWarnings("deprecation")
			public String encodeRedirectUrl(String url) {
				return url;
			}
		});
	}
}
