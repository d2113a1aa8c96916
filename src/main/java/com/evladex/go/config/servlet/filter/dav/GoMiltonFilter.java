/*
 * init builds milton's HttpManager from the configurator. doFilter strips the context path and
 * hands requests under /caldav/ to that manager; they never reach the rest of the chain, while
 * other requests pass on. destroy shuts the configurator down.
 */
package com.evladex.go.config.servlet.filter.dav;

import io.milton.http.HttpManager;
import io.milton.servlet.FilterConfigWrapper;
import io.milton.servlet.MiltonConfigurator;
import io.milton.servlet.MiltonServlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Serves the DAV paths (/caldav/...) through milton, configured by the miltonConfigurator bean;
 * every other request passes on.
 */
public class GoMiltonFilter implements Filter {

	static final String DAV_PATH = "/caldav/";

	/**
	 * init uses this field, so it must be injected before the container calls init, or init fails
	 * with a NullPointerException.
	 */
	@Autowired
	private MiltonConfigurator miltonConfigurator;

	private HttpManager httpManager;

	private ServletContext servletContext;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		servletContext = filterConfig.getServletContext();
		httpManager = miltonConfigurator.configure(new FilterConfigWrapper(filterConfig));
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		// For example, context /go and URI /go/caldav/u/cal give /caldav/u/cal; a bare /caldav has
		// no trailing slash and passes on.
		String path = req.getRequestURI().substring(req.getContextPath().length());
		if (!path.startsWith(DAV_PATH)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletResponse resp = (HttpServletResponse) response;
		try {
			// Milton's servlet helpers read the current request and response from thread locals;
			// the finally block clears them so a pooled thread does not keep them.
			MiltonServlet.setThreadlocals(req, resp);
			httpManager.process(new io.milton.servlet.ServletRequest(req, servletContext), new io.milton.servlet.ServletResponse(resp));
		} finally {
			MiltonServlet.clearThreadlocals();
			// Commits the response even when processing threw.
			resp.flushBuffer();
		}
	}

	@Override
	public void destroy() {
		miltonConfigurator.shutdown();
	}
}
