/*
 * Handles a browser request to /oauth/access after an OAuth handoff. It reads the claims from the
 * request, signs the admin in by the claimed email when a login is needed, and then redirects.
 */
package com.evladex.go.oauth.admin.controller.front;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.controller.front.OauthFrontController;
import com.evladex.go.core.service.login.AdminLoginWebService;
import com.evladex.go.oauth.model.OAuthClaimModel;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.view.RedirectView;

@Controller
@AllArgsConstructor
@Slf4j
public class OauthAccessController extends OauthFrontController {
	private final AdminLoginWebService adminLoginWebService;

	@RequestMapping(value = "/oauth/access", method = RequestMethod.GET)
	public RedirectView oauthAccess(HttpServletRequest request) {
		OAuthClaimModel authClaimModel = getOAuthModel(request);
		// getOAuthModel and needLogin are inherited from OauthFrontController, and the login step
		// is skipped when needLogin returns false.
		if (needLogin(authClaimModel.getEmail())) {
			try {
				adminLoginWebService.autoLoginByEmail(authClaimModel.getEmail(), request);
			} catch (Exception e) {
				// Any failure during auto-login becomes an UnauthorizedException that keeps the
				// original cause.
				throw new UnauthorizedException("admin login fail.", e);
			}
		}
		// The redirect target comes from the inherited getRedirectUrl, and it is reached both
		// after a login and when no login was needed.
		return getRedirectUrl(request);
	}
}
