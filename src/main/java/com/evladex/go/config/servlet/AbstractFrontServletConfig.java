package com.evladex.go.config.servlet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;

import com.evladex.go.common.properties.WebProperties;

/**
 * The base of the front (page) servlets: JSP views under /WEB-INF/views/, static resources under
 * /resources/.
 */
public abstract class AbstractFrontServletConfig extends AbstractServletConfig {

	static final String VIEW_PREFIX = "/WEB-INF/views/";
	static final String VIEW_SUFFIX = ".jsp";

	@Autowired
	private WebProperties webProperties;

	protected WebProperties getWebProperties() {
		return webProperties;
	}

	@Override
	public void configureViewResolvers(ViewResolverRegistry registry) {
		// For example, the view name "home" resolves to /WEB-INF/views/home.jsp.
		registry.jsp(VIEW_PREFIX, VIEW_SUFFIX);
	}

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// The cache period is in seconds and is taken from WebProperties when the handlers are
		// registered.
		registry.addResourceHandler("/resources/**").addResourceLocations("/resources/").setCachePeriod(webProperties.getWebCacheTime());
	}
}
