package com.evladex.go.session;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Drops the per-thread copy of the session attributes when a request ends, so that a pooled
 * thread never serves the next request with them.
 */
public class SimpleUserSessionFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			chain.doFilter(request, response);
		} finally {
			UserSessionHolder.remove();
		}
	}

	@Override
	public void destroy() {
	}
}
