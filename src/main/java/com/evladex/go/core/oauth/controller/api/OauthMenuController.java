/*
 * Returns the mobile menu for the OAuth caller at /rs/mobile/menu and accepts both GET and POST.
 * It depends on a claim object stored in the oAuthClaim request attribute before the handler runs,
 * and it passes that claim to the menu service.
 */
package com.evladex.go.core.oauth.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.oauth.domain.model.OAuthMenuModel;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthMenuWebService;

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
public class OauthMenuController extends ApiController{

	private static final Logger log = LoggerFactory.getLogger(OauthMenuController.class);

	private final OAuthMenuWebService oAuthMenuWebService;

	@RequestMapping(value = "/rs/mobile/menu", method = {RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public OAuthMenuModel mobileMenu(HttpServletRequest request) {
		// Without the claim the response body is null rather than an error.
		Object oauthClaimObj = request.getAttribute("oAuthClaim");
		if(oauthClaimObj == null) {
			return null;
		}

		OAuthClaimModel authClaimModel = (OAuthClaimModel) oauthClaimObj;

		// The whole claim is handed to the service, not just its client id.
		return oAuthMenuWebService.getMobileMenu(authClaimModel);
	}
}
