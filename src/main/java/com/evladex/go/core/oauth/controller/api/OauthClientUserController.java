/*
 * Serves two lookups for OAuth clients under /client/rs: a user's profile by numeric id, and an
 * access token for a user identified by email. The profile handler copies the email, name and
 * large thumbnail path into the response. It turns the service's missing-user error into the
 * common not-found exception. The token handler reads the claim that must already sit in the
 * oAuthClaim request attribute and uses that claim's client id.
 */
package com.evladex.go.core.oauth.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.model.OAuthUserAccessToken;
import com.evladex.go.oauth.model.OAuthUserInfo;
import com.evladex.go.oauth.service.OAuthWebService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@AllArgsConstructor
public class OauthClientUserController extends OauthClientController {

	private static final Logger log = LoggerFactory.getLogger(OauthClientUserController.class);

	private final UserWebService userWebService;

	private final OAuthWebService oAuthWebService;

	@RequestMapping(value = "/user/{id}", method = RequestMethod.GET)
	@ResponseBody
	public OAuthUserInfo userInfo(@PathVariable long id) {
		try {
			// A NotFoundUserException raised here, for example for an id with no user, becomes the
			// catch branch below.
			User user = userWebService.getUserByEntity(id);
			OAuthUserInfo oAuthUserInfo = new OAuthUserInfo();
			oAuthUserInfo.setEmail(user.getEmail());
			oAuthUserInfo.setUserName(user.getName());
			oAuthUserInfo.setThumbPath(user.getThumbLarge());
			return oAuthUserInfo;
		} catch (NotFoundUserException e) {
			// The exception is rethrown with the user-not-found message key, and the original
			// exception is kept as its cause.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
		}
	}

	@RequestMapping(value = "/user/token", method = RequestMethod.GET)
	@ResponseBody
	public OAuthUserAccessToken getUserTokenByEmail(@RequestParam String email, HttpServletRequest request, HttpServletResponse response) {
		// The oAuthClaim attribute must be set on the request before this handler runs. When it is
		// absent, the handler returns null instead of throwing.
		Object oauthClaimObj = request.getAttribute("oAuthClaim");
		if(oauthClaimObj == null) {
			return null;
		}

		// The cast throws ClassCastException if the attribute holds any other type.
		OAuthClaimModel authClaimModel = (OAuthClaimModel) oauthClaimObj;

		// The token is looked up for this email, scoped to the calling client's id taken from the
		// claim.
		return oAuthWebService.getUserAccessToken(authClaimModel.getClientId(), email);
	}
}
