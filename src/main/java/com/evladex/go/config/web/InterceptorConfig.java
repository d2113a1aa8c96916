/*
 * Adds four custom argument resolvers to Spring MVC, so controller parameters of their types are
 * built from the request. All four arrive through the Lombok-generated constructor, and the
 * component scan supplies the resolver package.
 */
package com.evladex.go.config.web;

import com.evladex.go.config.servlet.resolver.GoClientInfoResolver;
import com.evladex.go.config.servlet.resolver.PageParamModelResolver;
import com.evladex.go.config.servlet.resolver.PageParameterResolver;
import com.evladex.go.core.service.auth.resolver.AppAuthSearchModelResolver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * MVC ArgumentResolver 설정
 */
@RequiredArgsConstructor
@Configuration
@ComponentScan(basePackages = "com.evladex.go.config.servlet.resolver")
public class InterceptorConfig extends WebMvcConfigurerAdapter {

	@NonNull private final PageParameterResolver pageParameterResolver;
	@NonNull
	private final PageParamModelResolver pageParamModelResolver;
	@NonNull
	private final GoClientInfoResolver attndClientInfoResolver;
	@NonNull
	private final AppAuthSearchModelResolver appAuthSearchModelResolver;

	/**
	 * Resolvers added here are consulted after Spring's built-in ones; among these four, the first
	 * in list order that supports a parameter wins.
	 */
	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		super.addArgumentResolvers(argumentResolvers);
		argumentResolvers.add(pageParameterResolver);
		argumentResolvers.add(pageParamModelResolver);
		argumentResolvers.add(attndClientInfoResolver);
		argumentResolvers.add(appAuthSearchModelResolver);
	}

}
