/*
 * Blocks a signed-in user whose password still needs its initial setting, as reported by the
 * password service. Requests without a session user pass through untouched. A successful check is
 * cached in the session, so the service is queried on each request only until it passes. Denied
 * API requests get a JSON 403 carrying a localized message and the name newbie.password.change;
 * other requests are redirected to /passwordInit with the original URL as returnUrl.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

public class PasswordInitFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {
	private static final Logger log = LoggerFactory.getLogger(PasswordInitFilter.class);

	@Autowired
	private ApplicationContext context;

	@Autowired
	private MappingJackson2HttpMessageConverter mappingJackson2Converter;

	private SessionContext sessionContext;
	private UserPasswordInquiryService passwordService;
	private MessageSourceHelper messageSourceHelper;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Loads the three beans together, using passwordService as the marker. Requests must not
		// arrive before this runs.
		if(this.passwordService == null) {
			sessionContext = context.getBean(SessionContext.class);
			passwordService = context.getBean(UserPasswordInquiryService.class);
			messageSourceHelper = context.getBean(MessageSourceHelper.class);
		}
	}

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		SessionUser session = sessionContext.getSessionUser();
		// With no session user there is nothing to check, so the request is allowed rather than
		// denied.
		if (session == null) return true;

		if(sessionContext.isPassedPasswordInit()) {
			log.debug("ALLOWED: alreadyPassed");
			return true;
		}

		// When init is required, false is stored explicitly, so the session is not marked as
		// passed and the service is asked again on the next request.
		if (passwordService.checkPasswordInitRequired(session.getId(), session.getCompanyId())) {
			log.debug("DISALLOWED: notInitialized");
			sessionContext.setPassedPasswordInit(false);
			return false;
		} else {
			log.debug("ALLOWED: initialized");
			sessionContext.setPassedPasswordInit(true);
			return true;
		}
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
		if (WebUtil.isApiRequest(request)) {
			{
				Response apiResponse = new Response();
				apiResponse.setCode(HttpStatus.FORBIDDEN.value());
				apiResponse.setMessage("PC에서 비밀번호를 변경 후 이용해 주십시요.");
				// This localized text is what the client receives, since it replaces the message
				// set on the previous line.
				apiResponse.setMessage(messageSourceHelper.getMessage("pwfilter.newbie.password.change", new Object[0]));
				apiResponse.setResultExceptionName("newbie.password.change");

				ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
				outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

				mappingJackson2Converter.write(apiResponse, MediaType.APPLICATION_JSON, outputMessage);
				log.debug("response forbidden.");
			}
		} else {
			// Uses the same returnUrl encoding as the password change redirect, built by
			// ShiroFilterHelper.
			String redirectUrl = ShiroFilterHelper.generateRedirectUrl((HttpServletRequest) request, "/passwordInit");
			WebUtils.issueRedirect(request, response, redirectUrl);
			log.debug("redirect: {}", "/passwordInit");
		}
		return false;
	}
}
