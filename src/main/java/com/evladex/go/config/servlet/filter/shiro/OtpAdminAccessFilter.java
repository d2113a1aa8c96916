/*
 * Gates requests behind the admin OTP confirmation kept in the session. A request passes when its
 * URI is on a fixed list of OTP setup, mail and verification endpoints, or when the session
 * reports the admin OTP as confirmed. Otherwise, API requests get a JSON 403 body and all other
 * requests are redirected to /otpLogin. The session bean is looked up when the Spring context
 * refreshes, so checks cannot work before that event.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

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

public class OtpAdminAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {
	@Autowired
	private ApplicationContext context;

	@Autowired
	private MappingJackson2HttpMessageConverter mappingJackson2Converter;

	/**
	 * Stays null until the first context refresh event. isAccessAllowed dereferences it whenever
	 * the URI is not on the list, so that call depends on onApplicationEvent having run.
	 */
	private SessionContext sessionContext;

	/**
	 * The null guard keeps the first looked-up bean when the context refreshes again.
	 */
	@Override public void onApplicationEvent(ContextRefreshedEvent event) {
		if(sessionContext == null) {
			sessionContext = context.getBean(SessionContext.class);
		}
	}

	/**
	 * Listed URIs are checked first so the endpoints needed to finish OTP setup stay reachable
	 * before confirmation; otherwise the verification endpoints themselves would be denied.
	 */
	@Override protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		if(isAllowedURL(request)) return true;

		return sessionContext.isOtpInAdminConfirmed();
	}

	/**
	 * Shiro calls this only after isAccessAllowed returned false. Returning false stops the filter
	 * chain, so the response written below is the whole reply.
	 */
	@Override protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
		if (WebUtil.isApiRequest(request)) {
			makeDeniedAPIResponse(response);
		} else {
			makeDeniedRedirectResponse(request, response);
		}
		return false;
	}

	/**
	 * Sets the HTTP status to 403 before the shared Jackson converter writes the body, so the
	 * status line and the body's code agree.
	 */
	private void makeDeniedAPIResponse(ServletResponse response) throws IOException {
		Response apiResponse = new Response();
		apiResponse.setCode(HttpStatus.FORBIDDEN.value());
		apiResponse.setResult(new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED));

		ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
		outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

		mappingJackson2Converter.write(apiResponse, MediaType.APPLICATION_JSON, outputMessage);
	}

	private void makeDeniedRedirectResponse(ServletRequest request, ServletResponse response) throws IOException {
		WebUtils.issueRedirect(request, response, "/otpLogin");
	}

	/**
	 * Each entry must match the whole request URI, ignoring case, so /go/ad/api/OTP/device passes
	 * while /go/ad/api/otp/device/1 does not. getRequestURI excludes the query string, so
	 * parameters never affect the match.
	 */
	private boolean isAllowedURL(ServletRequest request) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;

		// URLs reachable before the admin OTP check is confirmed
		List<String> allowedRequests = Arrays.asList(
				"/go/ad/api/port/admin",

				"/go/ad/api/otp/admin/key",
				"/go/ad/api/otp/admin/code",
				"/go/ad/api/otp/admin/keygen",
				"/go/ad/api/otp/admin/send/auth-mail",
				"/go/ad/api/otp/admin/verify/auth-mail",
				"/go/ad/api/otp/admin/send/reset-mail",
				"/go/ad/api/otp/admin/check",

				"/go/ad/api/otp/admin/send/otp-mail",
				"/go/ad/api/otp/admin/verify/otp",
				"/go/ad/api/otp/admin/change/auth-type",
				"/go/ad/api/otp/admin/show/auth-type",

				"/go/ad/api/otp/regist/code",
				"/go/ad/api/otp/regist/check",

				"/go/ad/api/otp/device",

				"/go/ad/api/otp/reset/mail-auth",
				"/go/ad/api/otp/send/app-down-mail"
		);
		return allowedRequests.stream().anyMatch(s -> s.equalsIgnoreCase(httpRequest.getRequestURI()));
	}
}
