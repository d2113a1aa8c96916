/*
 * Development-profile setup for the user front servlet. It scans the front controllers and serves
 * scripts from the source /resources/js/ folder rather than the built dist folder.
 */
package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Profile;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;

/**
 *
 * 로컬 개발시 사용하는 사용자 FRONT Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.controller.front")	
@EnableAspectJAutoProxy
@Profile("development")
public class DevFrontServletConfig extends AbstractFrontServletConfig {
	
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// setCachePeriod takes seconds, read from the web properties, and the parent's mappings
		// follow this one.
		registry.addResourceHandler("/resources/js/**").addResourceLocations("/resources/js/").setCachePeriod(getWebProperties().getWebCacheTime());
		super.addResourceHandlers(registry);
	}
}
