package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * 사용자 API Servlet Config.
 *
 */
@Configuration
@ComponentScan({"com.evladex.go.*.controller.api", "com.evladex.go.ehr.*.controller.api"})
@EnableAspectJAutoProxy
public class ApiServletConfig extends AbstractApiServletConfig {

}
