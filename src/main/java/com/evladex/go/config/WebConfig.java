/*
 * Spring configuration that imports CommonConfig and registers the beans found by scanning the web
 * configuration package.
 */
package com.evladex.go.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(CommonConfig.class)
@ComponentScan(basePackages = {"com.evladex.go.config.web"})
public class WebConfig {
}
