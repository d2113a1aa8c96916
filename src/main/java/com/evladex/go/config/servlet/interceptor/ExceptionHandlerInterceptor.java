/*
 * Registers as a Spring MVC handler interceptor whose afterCompletion hook receives the finished
 * request, the handler and any exception it threw, and takes no action on any of them.
 */
package com.evladex.go.config.servlet.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class ExceptionHandlerInterceptor extends HandlerInterceptorAdapter {

	public ExceptionHandlerInterceptor() {
	}

	@Override
	public void afterCompletion(HttpServletRequest request,
								HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
	}

}
