/*
 * Registers the Milton WebDAV filter and its configurator as beans, and scans the CalDAV component
 * package for more beans.
 */
package com.evladex.go.config.web;

import com.evladex.go.config.servlet.filter.dav.GoMiltonConfigurator;
import com.evladex.go.config.servlet.filter.dav.GoMiltonFilter;

import io.milton.servlet.MiltonConfigurator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Milton Filter 설정
 */
@Configuration
@ComponentScan(basePackages = "com.evladex.go.caldav.component")
public class MiltonConfig {

	@Bean
	public GoMiltonFilter miltonFilter() {
		return new GoMiltonFilter();
	}

	/**
	 * Declared as the library's MiltonConfigurator type, so lookups by that type receive the
	 * custom configurator.
	 */
	@Bean
	public MiltonConfigurator miltonConfigurator() {
		return new GoMiltonConfigurator();
	}
}
