package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * 관리자 API Servlet Config.
 *
 */
@Configuration
@ComponentScan({"com.evladex.go.*.admin.controller.api", "com.evladex.go.ehr.*.admin.controller.api"})
@EnableAspectJAutoProxy
public class AdminApiServletConfig extends AbstractApiServletConfig {

}
