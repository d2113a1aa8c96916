/*
 * Handles the GET entry point that a client uses to reach the application through OAuth. It reads
 * the claim model from the request with the inherited getOAuthModel, signs the user on by email
 * when needLogin asks for it, and then returns the redirect chosen by the inherited
 * getRedirectUrl.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.service.login.WebSsoManager;
import com.evladex.go.oauth.model.OAuthClaimModel;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.view.RedirectView;

@Controller
@AllArgsConstructor
public class OauthAccessController extends OauthFrontController {
	private static final Logger log = LoggerFactory.getLogger(OauthAccessController.class);

	/**
	 * The field is final and the logger is static, so Lombok's generated constructor takes only
	 * this manager.
	 */
	private final WebSsoManager webSsoManager;

	@RequestMapping(value = "/oauth-access", method = RequestMethod.GET)
	public RedirectView oauthAccess(HttpServletRequest request) {
		// Client를 통해 GO에 접근 시 Access 진입 URL
		OAuthClaimModel authClaimModel = getOAuthModel(request);
		// When needLogin returns false, sign-on is skipped. Any failure during sign-on is rethrown
		// as UnauthorizedException, with the original exception kept as its cause.
		if (needLogin(authClaimModel.getEmail())) {
			try {
				webSsoManager.signOnByEmail(request, authClaimModel.getEmail());
			} catch (Exception e) {
				throw new UnauthorizedException("user login fail.", e);
			}
		}

		return getRedirectUrl(request);
	}
}
