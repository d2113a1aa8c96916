/*
 * Checks that the current session is used from an accepted IP when session verification is
 * switched on in configuration. The decision is delegated to the web access service, with the
 * client type and client IP taken from the request. When verification is off, every request
 * passes. Denied API requests get a JSON 403 with an unauthorized result; all others get a bare
 * 403 through sendError.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.WebAccessService;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

public class SessionValidationFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {
	@Autowired
	private ApplicationContext context;

	@Autowired
	private MappingJackson2HttpMessageConverter mappingJackson2Converter;

	private WebAccessService webAccessService;
	private ConfigProvider configProvider;

	/**
	 * configProvider marks that both beans are loaded. isAccessAllowed needs them, so requests
	 * must come after the first refresh.
	 */
	@Override public void onApplicationEvent(ContextRefreshedEvent event) {
		if(this.configProvider == null) {
			this.configProvider = context.getBean(ConfigProvider.class);
			this.webAccessService = context.getBean(WebAccessService.class);
		}
	}

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		// Checked first, so neither the client type nor the IP is computed when verification is
		// off.
		if(!configProvider.isSessionVerificationOn()) {
			return true;
		}

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		return webAccessService.isValidSessionIp(ClientType.from(httpRequest), WebUtil.getClientIp(httpRequest));
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
		if(WebUtil.isApiRequest(request)) {
			Response apiResponse = new Response();
			apiResponse.setCode(HttpStatus.FORBIDDEN.value());
			apiResponse.setResult(new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED));

			ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
			outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

			mappingJackson2Converter.write(apiResponse, MediaType.APPLICATION_JSON, outputMessage);
		} else {
			// Non-API requests get no redirect here; sendError commits a 403 that the container
			// renders.
			WebUtils.toHttp(response).sendError(HttpStatus.FORBIDDEN.value());
		}
		return false;
	}
}
