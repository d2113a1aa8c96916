/*
 * Supplies the data for the mini GNB of the signed-in user in two forms. The first is a JSONP
 * response built from session attributes plus the company's add-on channel codes. The second is a
 * plain JSON model for mobile clients, produced by the OAuth mini-GNB service from the user's
 * email.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.domain.model.MiniGnbDataModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AddOnChannelService;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthMiniGnbWebService;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;

import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"addOnChannelService", "oAuthMiniGnbWebService"}))
public class MiniGnbController extends ApiController {

	private final AddOnChannelService addOnChannelService;

	private final OAuthMiniGnbWebService oAuthMiniGnbWebService;

	@RequestMapping(method = RequestMethod.GET, value = "/minignb/data")
	@ResponseBody
	public MappingJacksonValue miniGnbData(@RequestParam String callback) {
		// The callback name is echoed into a script response, so only letters, digits, underscores
		// and dots are accepted. For example, "app.cb_1" passes, while "cb(1)" fails at the
		// parenthesis and gets a bad-request error.
		if (!callback.matches("[0-9A-Za-z_.]*")) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		final SessionUser sessionUser = getSessionUser();

		final MiniGnbDataModel dataModel = new MiniGnbDataModel();
		dataModel.setEmail(sessionUser.getEmail());
		dataModel.setName(sessionUser.getName());
		dataModel.setLocale(sessionUser.getLocale());
		// The thumbnail path is turned into a full URL under the application context path, so the
		// embedding page can load the image.
		dataModel.setProfileImageUrl(ContextPathHolder.buildContextPath(sessionUser.getThumbnail()));
		dataModel.setSiteAdmin(sessionUser.isSiteAdmin());
		dataModel.setSystemAdmin(sessionUser.isSystemAdmin());
		// Channel codes are scoped by the session user's company, so users of different companies
		// can see different channels.
		dataModel.setChannelCodes(addOnChannelService.getUseMiniGnbAddOnChannelCodes(sessionUser.getCompanyId()));

		final MappingJacksonValue value = new MappingJacksonValue(dataModel);
		// Setting the JSONP function makes Spring wrap the serialized model in a call to that
		// callback instead of returning bare JSON.
		value.setJsonpFunction(callback);
		return value;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/mobile/minignb")
	@ResponseBody
	public MiniGnbDataModel miniGnbByMobile() {
		final SessionUser sessionUser = getSessionUser();

		final OAuthClaimModel authClaimModel = new OAuthClaimModel();
		authClaimModel.setEmail(sessionUser.getEmail());

		// Only the email is copied into the claim model, so the mobile variant relies on the
		// service to look up everything else.
		return oAuthMiniGnbWebService.getMiniGnbInfoUseMobileAppIsTrue(authClaimModel);
	}
}
