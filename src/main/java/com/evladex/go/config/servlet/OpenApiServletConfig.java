package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * OpenAPI 용 API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.openapi.controller.api")
@EnableAspectJAutoProxy
public class OpenApiServletConfig extends AbstractApiServletConfig {

}
