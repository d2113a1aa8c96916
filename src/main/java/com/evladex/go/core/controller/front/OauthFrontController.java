/*
 * Helpers for OAuth front controllers: they read the claim model from the request, decide whether
 * the current session belongs to a given email, and pick where to redirect afterwards.
 * getRedirectUrl tries a known menu key first, then a redirect_url parameter that passes
 * isLocalUrl, then the root path.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.oauth.OAuthAccessMenu;
import com.evladex.go.oauth.model.OAuthClaimModel;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.view.RedirectView;

public class OauthFrontController extends FrontController {
	private static final Logger log = LoggerFactory.getLogger(OauthFrontController.class);


	@Autowired
	AuthenticateManager authenticateManager;

	@Autowired
	SessionContext sessionContext;
	/**
	 * Returns the object stored under the "oAuthClaim" request attribute. If the attribute is
	 * missing, it throws UnauthorizedException instead of returning null.
	 */
	public OAuthClaimModel getOAuthModel(HttpServletRequest request) {
		Object oauthClaimObj = request.getAttribute("oAuthClaim");
		if(oauthClaimObj == null) {
			throw new UnauthorizedException("oauthClaim is null.");
		}

		return (OAuthClaimModel)oauthClaimObj;
	}

	public boolean needLogin(String email) {
		boolean needLogin = true;
		if(authenticateManager.isAuthenticated()) {
			SessionUser sessionUser = sessionContext.getSessionUser();
			needLogin = !sessionUser.getEmail().equalsIgnoreCase(email);
		}
		return needLogin;
	}

	public RedirectView getRedirectUrl(HttpServletRequest request) {
		String menu = request.getParameter("menu");

		String redirectUrl = null;
		if(StringUtil.isNotEmpty(menu)) {
			OAuthAccessMenu oAuthAccessMenu = OAuthAccessMenu.byMenu(menu);
			if(oAuthAccessMenu != null) {
				redirectUrl = ContextPathHolder.getContextPath() + oAuthAccessMenu.getUrl();
			}
		}

		// This runs when menu is absent or does not map to an OAuthAccessMenu. In that case
		// redirect_url is kept only if isLocalUrl accepts it.
		if(StringUtil.isEmpty(redirectUrl)) {
			redirectUrl = request.getParameter("redirect_url");
			if (StringUtil.isNotEmpty(redirectUrl) && !isLocalUrl(request, redirectUrl)) {
				redirectUrl = null;
			}
		}

		redirectUrl = (StringUtil.isEmpty(redirectUrl) ? "/" : redirectUrl);

		RedirectView redirectView = new RedirectView();
		redirectView.setUrl(redirectUrl);
		redirectView.setContextRelative(true);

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
