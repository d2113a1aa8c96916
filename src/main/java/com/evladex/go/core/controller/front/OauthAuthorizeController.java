/*
 * Handles the OAuth authorization flow. The authorize handler passes the request to
 * OAuthWebService and then takes one of three paths: it stores a return URL in the session and
 * sends the browser to the gateway, it shows the login view marked as an OAuth login, or it shows
 * the error view. The gateway handler follows a redirectUrl only when it equals the URL that
 * authorize stored in the same session, so authorize must run first. The logout handler builds a
 * claim from the session user or the request parameters and redirects to the URL the service
 * returns.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.oauth.OAuthAuthxRequest;
import com.evladex.go.oauth.exception.OAuthValidateException;
import com.evladex.go.oauth.model.OAuthAuthorizeResult;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthWebService;
import com.evladex.go.oauth.util.OAuthResponseUtil;

import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@AllArgsConstructor
public class OauthAuthorizeController extends FrontController {
	private static final Logger log = LoggerFactory.getLogger(OauthAuthorizeController.class);
	/**
	 * The only non-static field, so Lombok's generated constructor takes just this service.
	 */
	private final OAuthWebService oAuthWebService;
	/**
	 * Session key written by authorize and read by oauthGateway; the two handlers depend on it
	 * matching.
	 */
	private static final String GATEWAY_REDIRECT_URL = "oauthGatewayRedirectUrl";

	/**
	 * OAuth 로그인 페이지
	 * Oauth 를 통해 로그인 페이지로 진입 할 경우 연결 객체를 정상적인지 확인하고 Client Action Url 로 리다이렉트 하도록 처리한다.
	 * @throws OAuthSystemException
	 */
	@RequestMapping(value = "/oauth-authorize", method = {RequestMethod.GET, RequestMethod.POST})
	public String authorize(Locale locale, Model model, HttpServletRequest request, HttpServletResponse response) throws OAuthSystemException {
		// Created before the try block so that the catch block can still set the error URL when
		// authorize throws before assignment.
		OAuthAuthorizeResult authorizeResult = new OAuthAuthorizeResult();

		try {
			OAuthAuthxRequest oauthRequest = new OAuthAuthxRequest(request);
			oauthRequest.setLocale(locale);
			authorizeResult = oAuthWebService.authorize(oauthRequest, response);

			// 리다이렉트가 필요한 경우 gateway 를 통해 이동
			if (authorizeResult.isRedirect()) {
				// The same URL goes into the session and the model, and oauthGateway later
				// compares its redirectUrl parameter with the session copy.
				request.getSession().setAttribute(GATEWAY_REDIRECT_URL, authorizeResult.getReturnUrl());
				model.addAttribute("redirectUrl", authorizeResult.getReturnUrl());
				return "redirect:/oauth-gateway";
			}

			model.addAttribute("oauthLogin", true);
			model.addAttribute("clientName", authorizeResult.getClientName());
		} catch (Exception e) {
			OAuthResponse oAuthResponse = null;

			// Only these two exception types produce a response body. For any other exception,
			// oAuthResponse stays null and the error view gets no "error" attribute.
			if (e instanceof OAuthProblemException) {
				oAuthResponse = OAuthResponseUtil.exceptionResponse((OAuthProblemException)e);
			} else if (e instanceof OAuthValidateException) {
				oAuthResponse = ((OAuthValidateException)e).getOAuthResponse();
			}

			log.error("OAuthException", e);
			setDefaultInfo(model, false);

			if (oAuthResponse != null) {
				model.addAttribute("error", oAuthResponse.getBody());
			}

			// The error path returns this string as the view name instead of the service's return
			// URL.
			authorizeResult.setReturnUrl("/oauth/error");
		}

		// This runs on both the success path and the error path, so response info is written in
		// either case.
		authorizeResult.writeResponseInfo(response);
		return authorizeResult.getReturnUrl();
	}

	/**
	 * OAuth 계정 로그아웃 처리
	 */
	@RequestMapping(value = "/oauth-logout", method = { RequestMethod.GET, RequestMethod.POST })
	public String logout(@RequestParam(name = "clientId") String clientId, @RequestParam(name = "email") String email, @RequestParam(name = "browserId", required = false) String browserId, HttpServletRequest request) {
		String userEmail = email;
		// When a user is logged in, the session user's email replaces the email request parameter.
		SessionUser sessionUser = getSessionUser();

		if (Objects.nonNull(sessionUser)) {
			userEmail = sessionUser.getEmail();
		}

		// An empty or missing browserId parameter falls back to the "browser_id" cookie.
		browserId = StringUtil.isEmpty(browserId) ? WebUtil.getCookie(request, "browser_id") : browserId;

		OAuthClaimModel oAuthClaimModel = new OAuthClaimModel();
		oAuthClaimModel.setClientId(clientId);
		oAuthClaimModel.setEmail(userEmail);
		oAuthClaimModel.setTargetId(browserId);

		String logoutUrl = oAuthWebService.logout(oAuthClaimModel);
		return "redirect:" + logoutUrl;
	}

	@RequestMapping(value = "/oauth-gateway", method = { RequestMethod.GET, RequestMethod.POST })
	public String oauthGateway(@RequestParam String redirectUrl, HttpServletRequest request) {
		log.info("redirectUrl : {}", redirectUrl);
		// getSession(false) does not create a session. With no session, the expected value is
		// null, the equals check fails and the error view is returned.
		HttpSession session = request.getSession(false);
		Object expected = session == null ? null : session.getAttribute(GATEWAY_REDIRECT_URL);
		// The check is an exact string match, so a URL that differs in any character, even in
		// encoding, is refused. The session value is not removed here, so the same URL passes
		// again for as long as the session lives.
		if (!redirectUrl.equals(expected)) {
			return "oauth/error";
		}
		return redirectUrl;
	}

	@RequestMapping("/oauth-error")
	public String oauthError() {
		return "oauth/error";
	}

	@RequestMapping("/oauth-approval")
	public String oauthApproval() {
		return "oauth/approval";
	}
}
