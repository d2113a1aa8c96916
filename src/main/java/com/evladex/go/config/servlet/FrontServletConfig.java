/*
 * Production and test setup for the user front servlet. Front controllers are scanned, and script
 * requests map to the built dist folder with a cache period.
 */
package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Profile;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;

/**
 *
 * 사용자 FRONT Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.controller.front")
@EnableAspectJAutoProxy
@Profile({"production", "test"})
public class FrontServletConfig extends AbstractFrontServletConfig {

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// The web properties' cache time is applied in seconds, and the parent's resource mappings
		// are registered after this one.
		registry.addResourceHandler("/resources/js/**").addResourceLocations("/resources/dist/js/").setCachePeriod(getWebProperties().getWebCacheTime());
		super.addResourceHandlers(registry);
	}
}
