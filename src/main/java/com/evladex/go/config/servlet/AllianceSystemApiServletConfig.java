package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * 연동 시스템 API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.doasapi.controller.api")
@EnableAspectJAutoProxy
public class AllianceSystemApiServletConfig extends AbstractApiServletConfig {

}
