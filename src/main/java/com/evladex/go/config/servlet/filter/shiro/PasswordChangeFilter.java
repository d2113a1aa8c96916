/*
 * Holds back a signed-in user whose password must be changed, using the password service's forced,
 * expired and force-on-expiry checks in that order. A session already marked as passed skips every
 * check. Only passing results are stored, so a blocked user is re-evaluated on each request.
 * Denied API requests receive a JSON 403 with a localized message and the name password.expired;
 * other requests are redirected to /passwordChange carrying the original URL. The beans it uses
 * are fetched when the Spring context refreshes.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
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

public class PasswordChangeFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {
	private static final Logger log = LoggerFactory.getLogger(PasswordChangeFilter.class);

	/**
	 * Only the cookie's presence is checked, not its value.
	 */
	public static final String PASSWORD_CHANGE_NEXT_COOKIE_NAME = "changePassword";

	@Autowired
	private ApplicationContext context;

	@Autowired
	private MappingJackson2HttpMessageConverter mappingJackson2Converter;

	private SessionContext sessionContext;
	private MessageSourceHelper messageSourceHelper;
	private UserPasswordInquiryService passwordService;

	/**
	 * One field serves as the marker that all three beans are loaded. The lookups must run before
	 * any request reaches isAccessAllowed or onAccessDenied.
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if(this.passwordService == null) {
			sessionContext = context.getBean(SessionContext.class);
			messageSourceHelper = context.getBean(MessageSourceHelper.class);
			passwordService = context.getBean(UserPasswordInquiryService.class);
		}
	}

	/**
	 * 강제 변경 대상이면 거부하고, 만료된 경우 만료 시 강제 변경 설정이면 거부한다.
	 * 강제가 아닌 만료는 PC/모바일 기기이거나 다음에 변경 쿠키가 있으면 허용한다.
	 * 허용된 경우 세션에 통과 여부를 기록한다.
	 */
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		HttpServletRequest req = (HttpServletRequest) request;
		// The session user is read before the cached pass flag is checked, so this filter expects
		// a session user on every request it sees.
		SessionUser session = sessionContext.getSessionUser();
		Long companyId = session.getCompanyId();
		Long userId = session.getId();

		if (sessionContext.isPassedPasswordChange()) {
			log.debug("ALLOWED - already");
			return true;
		}

		// Forced change is tested before expiry, so a forced user is blocked even from a PC or
		// with the cookie set.
		if (passwordService.checkPasswordChangeForced(userId, companyId)) {
			log.debug("BLOCKED - forced");
			return false;
		}

		if (passwordService.checkPasswordExpired(userId, companyId)) {
			if (passwordService.checkChangeForcedWhenPasswordExpired(companyId)) {
				log.debug("BLOCKED - expired && force");
				return false;
			}

			// Example: the password has expired, the company does not force a change on expiry,
			// and the request comes from a PC client. The first test is true, so the flag is set
			// and later requests return at the already-passed check.
			if(isAllowedDeviceWhenExpiredAndNotForced(req) || isMarkedAsNextTimePasswordChange(req)) {
				log.debug("ALLOWED - expired && !force && marked");
				sessionContext.setPassedPasswordChange(true);
				return true;
			} else {
				log.debug("BLOCKED - expired && !force && !marked");
				return false;
			}
		}

		// Neither forced nor expired: storing the pass keeps the service from being queried again
		// in this session.
		log.debug("ALLOWED - !forced && !expired");
		sessionContext.setPassedPasswordChange(true);
		return true;
	}

	private boolean isAllowedDeviceWhenExpiredAndNotForced(HttpServletRequest req) {
		ClientType clientType = ClientType.from(req);

		return clientType.isPC() || clientType.isMobile();
	}

	private boolean isMarkedAsNextTimePasswordChange(HttpServletRequest req) {
		return findCookie(req.getCookies(), PASSWORD_CHANGE_NEXT_COOKIE_NAME) != null;
	}

	/**
	 * Returns null both when the request has no cookies (getCookies gives null) and when no cookie
	 * has the name. When names repeat, the first match wins.
	 */
	private Cookie findCookie(Cookie[] cookies, String name) {
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (name.equals(cookie.getName())) {
				return cookie;
			}
		}
		return null;
	}

	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
		if (WebUtil.isApiRequest(request)) {
			{
				Response apiResponse = new Response();
				apiResponse.setCode(HttpStatus.FORBIDDEN.value());
				apiResponse.setMessage(messageSourceHelper.getMessage("pwfilter.password.expired", new Object[0]));
				apiResponse.setResultExceptionName("password.expired");

				ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
				outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

				mappingJackson2Converter.write(apiResponse, MediaType.APPLICATION_JSON, outputMessage);
				log.debug("response forbidden.");
			}
		} else {
			// The original path and query are URL-encoded into a single returnUrl parameter on the
			// redirect.
			String redirectUrl = ShiroFilterHelper.generateRedirectUrl((HttpServletRequest) request, "/passwordChange");
			WebUtils.issueRedirect(request, response, redirectUrl);
			log.debug("redirect: {}", "/passwordChange");
		}
		return false;
	}
}
