/*
 * Provides two endpoints that return mini GNB data for the OAuth caller, a general one and a
 * mobile one, and both accept GET or POST. Each reads the claim stored in the oAuthClaim request
 * attribute and returns null when it is missing. Otherwise it passes the claim to the mini GNB
 * service, and the two endpoints differ only in which service method they call.
 */
package com.evladex.go.core.oauth.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.domain.model.MiniGnbDataModel;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthMiniGnbWebService;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@AllArgsConstructor
public class OauthMiniGnbController extends ApiController{

	private static final Logger log = LoggerFactory.getLogger(OauthMiniGnbController.class);

	private final OAuthMiniGnbWebService oAuthMiniGnbWebService;

	@RequestMapping(value = "/rs/minignb", method = {RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public MiniGnbDataModel miniGnb(HttpServletRequest request) {
		// When the attribute is null, the handler short-circuits to a null response body before
		// any cast.
		Object oauthClaimObj = request.getAttribute("oAuthClaim");
		if(oauthClaimObj == null) {
			return null;
		}

		// The cast throws ClassCastException if another type was stored under this attribute name.
		OAuthClaimModel authClaimModel = (OAuthClaimModel) oauthClaimObj;

		return oAuthMiniGnbWebService.getMiniGnbInfo(authClaimModel);
	}

	@RequestMapping(value = "/rs/mobile/minignb", method = {RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public MiniGnbDataModel miniGnbByMobile(HttpServletRequest request) {
		Object oauthClaimObj = request.getAttribute("oAuthClaim");
		if(oauthClaimObj == null) {
			return null;
		}

		OAuthClaimModel authClaimModel = (OAuthClaimModel) oauthClaimObj;

		// This is the same claim flow as miniGnb, but it calls the variant whose name marks mobile
		// app use as true.
		return oAuthMiniGnbWebService.getMiniGnbInfoUseMobileAppIsTrue(authClaimModel);
	}
}
