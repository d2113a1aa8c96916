/*
 * Single sign-on endpoints. SsoService resolves an SSO key or the request cookies to an email id,
 * and WebSsoManager signs that user into the web session for the given company. signOn then
 * redirects to a local url or the user's initial menu, while signOnResult returns the session id.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.exception.ServiceRuntimeException;
import com.evladex.go.core.service.MenuConfigService;
import com.evladex.go.core.service.SsoService;
import com.evladex.go.core.service.login.WebSsoManager;
import com.evladex.go.core.session.SessionContext;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.modeshape.common.util.StringUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.view.RedirectView;

@Controller
public class SsoController {

	@Autowired
	AuthenticateManager authManager;

	@Autowired
	SsoService ssoService;

	@Autowired
	WebSsoManager webSsoManager;

	@Autowired
	MenuConfigService menuConfigService;

	@Autowired
	SessionContext sessionContext;
	
	/**
	 * 1. gosso 쿠키 갖을 유저 추출 서비스 호출.
	 * 2. 복호화된 쿠키의 데이터를 가지고 로그인 처리 및 sso 처리를 한다.
	 *    2-1. sso 성공했을경우 url이 없으면 현재 디바이스가 무엇인지 판별하여 initMenu정보로 redirect 시킨다.
	 *    2-2. sso 실패했을경우 로그인 페이지로 redirect 시킨다.
	 * @param request HttpServletRequest
	 * @param companyId company pk id
	 * @param gosso SSO Key
	 * @param url redirect시킬 url
	 * @return redirect view
	 */
	@ResponseBody
	@RequestMapping(value = "/common/sso", method = RequestMethod.GET)
	public RedirectView signOn(HttpServletRequest request,
							   @RequestParam Long companyId,
							   @RequestParam(required = false) String gosso,
							   @RequestParam(required = false) String url) {
		// The default target is the context-relative login page. It is returned unchanged when
		// email recognition throws, or when the user is still unauthenticated after sign-on.
		RedirectView redirectView = new RedirectView();
		redirectView.setUrl("/login");
		redirectView.setContextRelative(true);

		String emailId;
		try {
			emailId = ssoService.recognizeEmailId(companyId, gosso, request.getCookies());
		} catch(ServiceRuntimeException re) {
			return redirectView;
		}

		webSsoManager.signOnById(request, emailId, companyId);
		boolean mobile = DeviceUtil.isMobile(request);
		// Authentication state is read back after signOnById. If it is still false, the login
		// redirect stands.
		if (authManager.isAuthenticated()) {
			String setUrl = url;
			// A blank or non-local url is replaced by the initial menu URL for the session user's
			// company, the user id and whether the device is mobile.
			if (StringUtil.isBlank(setUrl) || !isLocalUrl(request, setUrl)) {
				setUrl = menuConfigService.getInitMenuUrl(sessionContext.getSessionUser().getCompanyId(), sessionContext.getSessionUserId(), mobile);
			}
			redirectView.setUrl(setUrl);
			// Context-relative mode is set to false so the chosen URL is used as given, with no
			// context path added.
			redirectView.setContextRelative(false);
		}
		return redirectView;
	}
	
	@ResponseBody
	@RequestMapping(value = "/common/sso/auth", method = RequestMethod.GET)
	public String signOnResult(HttpServletRequest request,
							   @RequestParam Long companyId,
							   @RequestParam(required = false) String gosso) {
		// Unlike signOn, this method does not catch a ServiceRuntimeException from
		// recognizeEmailId. The session id is read after signOnById returns.
		webSsoManager.signOnById(request, ssoService.recognizeEmailId(companyId, gosso, request.getCookies()),companyId);
		return (String) sessionContext.getSessionId();
	}

	/**
	 * Accepts single-slash paths and http or https URLs on the request's server name. It rejects
	 * "//x", "/\\x" and unparsable strings.
	 */
	private static boolean isLocalUrl(HttpServletRequest request, String url) {
		if (url.startsWith("/")) {
			return !url.startsWith("//") && !url.startsWith("/\\");
		}
		try {
			URL target = new URL(url);
			String protocol = target.getProtocol();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
					&& target.getHost().equalsIgnoreCase(request.getServerName());
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
