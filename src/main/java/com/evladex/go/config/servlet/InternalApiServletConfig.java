package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * 내부용 API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.internal.controller")
@EnableAspectJAutoProxy
public class InternalApiServletConfig extends AbstractApiServletConfig {

}
