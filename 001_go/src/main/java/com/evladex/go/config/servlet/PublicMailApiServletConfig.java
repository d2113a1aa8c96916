package com.evladex.go.config.servlet;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 *
 * 메일의 Public용 (비로그인 기능) API Servlet Config.
 *
 */
@Configuration
@ComponentScan("com.evladex.go.mail.pub.controller.api")
@EnableAspectJAutoProxy
public class PublicMailApiServletConfig extends AbstractApiServletConfig {

}
