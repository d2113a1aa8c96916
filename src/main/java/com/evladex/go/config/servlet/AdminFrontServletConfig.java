/*
 * Production and test setup for the admin front servlet. It scans the admin front controllers and
 * maps script requests to the built dist folder ahead of the inherited resource mappings.
 */
package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Profile;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;

/**
 *
 * 관리자 FRONT Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.admin.controller.front")
@EnableAspectJAutoProxy
@Profile({"production", "test"})
public class AdminFrontServletConfig extends AbstractAdminFrontServlet {

	// This mapping is registered before the parent's handlers, and no cache period is set on it.
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/resources/js/**").addResourceLocations("/resources/dist/js/");
		super.addResourceHandlers(registry);
	}
}
