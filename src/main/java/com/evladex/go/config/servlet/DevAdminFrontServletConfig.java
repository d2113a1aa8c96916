/*
 * Development-profile counterpart of the admin front setup. It uses the same controller scan, but
 * scripts are served from the unbuilt /resources/js/ folder.
 */
package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Profile;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;

/**
 *
 * 로컬 개발시 사용하는 관리자 FRONT Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.admin.controller.front")
@EnableAspectJAutoProxy
@Profile("development")
public class DevAdminFrontServletConfig extends AbstractAdminFrontServlet {

	/**
	 * No cache period is set here, and the parent's mappings are added after this one.
	 */
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/resources/js/**").addResourceLocations("/resources/js/");
		super.addResourceHandlers(registry);
	}
}
