package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * OAuth 인증용 API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.core.oauth.controller.api")
@EnableAspectJAutoProxy
public class OauthApiServletConfig extends AbstractApiServletConfig {

}
