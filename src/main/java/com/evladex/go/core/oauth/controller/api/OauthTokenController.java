/*
 * Implements the OAuth token endpoint at /token and accepts POST only. The raw servlet request is
 * wrapped in an OAuth token request, and the service writes the token result straight to the
 * servlet response. An OAuthProblemException, raised while the request is wrapped or inside the
 * service, is turned into an OAuth error response and written as JSON instead. System, servlet and
 * IO exceptions propagate out of the handler.
 */
package com.evladex.go.core.oauth.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.oauth.OAuthTokenxRequest;
import com.evladex.go.oauth.service.OAuthWebService;
import com.evladex.go.oauth.util.OAuthResponseUtil;
import com.evladex.go.oauth.util.WebUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@AllArgsConstructor
public class OauthTokenController extends ApiController {
	private static final Logger log = LoggerFactory.getLogger(OauthTokenController.class);

	private final OAuthWebService oAuthWebService;

	/**
	 * Token endpoint
	 *
	 * @param request  the HttpReqest coming in
	 * @param response the generated HttpResponse coming out
	 * @throws org.apache.oltu.oauth2.common.exception.OAuthSystemException
	 *
	 * @throws javax.servlet.ServletException
	 * @throws java.io.IOException
	 */
	@RequestMapping(value = "/token", method = RequestMethod.POST)
	@ResponseBody
	public void token(HttpServletRequest request, HttpServletResponse response) throws OAuthSystemException, ServletException, IOException {
		try {
			// Dealing with an OAuth request.
			OAuthTokenxRequest tokenRequest = new OAuthTokenxRequest(request);
			// The handler returns void, so the service must write all output to response,
			// including the successful body.
			oAuthWebService.token(tokenRequest, response);
		} catch (OAuthProblemException e) {
			// The caught problem is converted into an OAuth-formatted error response.
			OAuthResponse oAuthResponse = OAuthResponseUtil.exceptionResponse(e);
			// The error is written as JSON to the same response, so the client receives an OAuth
			// error body instead of the exception propagating.
			WebUtils.writeOAuthJsonResponse(response, oAuthResponse);
		}

	}

}
