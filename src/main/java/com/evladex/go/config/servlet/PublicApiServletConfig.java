package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * Public용 (비로그인 기능) API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.pub.controller.api")
@EnableAspectJAutoProxy
public class PublicApiServletConfig extends AbstractApiServletConfig {

}
