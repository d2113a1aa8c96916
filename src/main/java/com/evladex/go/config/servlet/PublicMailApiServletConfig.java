package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;

/**
 *
 * 메일의 Public용 (비로그인 기능) API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.mail.pub.controller.api")
@EnableAspectJAutoProxy
public class PublicMailApiServletConfig extends AbstractApiServletConfig {

	/** The old API's pages (list.do, read.do) are JSPs, as the front servlets' views. */
	@Override
	public void configureViewResolvers(ViewResolverRegistry registry) {
		registry.jsp(AbstractFrontServletConfig.VIEW_PREFIX, AbstractFrontServletConfig.VIEW_SUFFIX);
	}
}
