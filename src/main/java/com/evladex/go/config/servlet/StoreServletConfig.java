package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * 스토어 기능 용 API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.*.storeapi.controller.api")
@EnableAspectJAutoProxy
public class StoreServletConfig extends AbstractApiServletConfig {

}
