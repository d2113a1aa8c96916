/*
 * Web entry point used when another application links into this one. It logs the caller in with a
 * token, then redirects to the requested url only if that url points back to this server.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.service.login.UserLoginWebService;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.view.RedirectView;

/**
 * 애플리케이션 연계 웹 세션 처리
 *
 */
@Controller
public class SessionGateController {

	protected static final Logger logger = LoggerFactory.getLogger(SessionGateController.class);

	@Autowired
	private UserLoginWebService userLoginWebService;

	/**
	 * Login runs before the url check. A BadRequestException from loginWithToken sends the user to
	 * the login page with url passed as returnUrl, and the local-url check is then skipped.
	 */
	@RequestMapping(value = "/gate", method = RequestMethod.GET)
	public RedirectView gate(HttpServletRequestWrapper request, @RequestParam String url, @RequestParam(required = false) String token, @RequestParam(value = "companyId", required = false) Long companyId) throws UnsupportedEncodingException {
		RedirectView redirectView = new RedirectView();
		try {
			userLoginWebService.loginWithToken(request, token, companyId);
		}catch(BadRequestException exception) {
				redirectView.setContextRelative(true);
				redirectView.setUrl("/login?returnUrl=" + url);
				return redirectView;
		}

		// A url that is not local falls back to the context root instead of failing the request.
		if (!isLocalUrl(request, url)) {
			redirectView.setContextRelative(true);
			redirectView.setUrl("/");
			return redirectView;
		}

		// Context-relative mode is off because the url may be an absolute same-host URL. It goes
		// through WebUtil.encodeUrlParams before being set.
		redirectView.setContextRelative(false);
		redirectView.setUrl(WebUtil.encodeUrlParams(url));
		return redirectView;
	}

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
