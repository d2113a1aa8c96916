package com.evladex.go.oauth.service;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.login.UserLoginService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.oauth.OAuthAuthxRequest;
import com.evladex.go.oauth.OAuthTokenxRequest;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.exception.OAuthValidateException;
import com.evladex.go.oauth.model.OAuthAuthorizeResult;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.model.OAuthUserAccessToken;
import com.evladex.go.oauth.model.OAuthUserInfo;
import com.evladex.go.oauth.util.WebUtils;

import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.as.response.OAuthASResponse;
import org.apache.oltu.oauth2.common.error.OAuthError;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.apache.oltu.oauth2.common.message.types.ResponseType;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The token and authorization endpoints and the resources of the OAuth server.
 */
@Service
public class OAuthWebService {

	private static final PasswordService PASSWORD_SERVICE = new DefaultPasswordService();
	private static final String LOGIN_VIEW = "/login";

	@Autowired
	private OAuthService oAuthService;

	@Autowired
	private OAuthClientService oAuthClientService;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private UserLoginService userLoginService;

	/**
	 * Answers a token request: the client must send its id and secret; a password grant issues a
	 * token for the user (of the client's company, for a company client), a client credentials
	 * grant a token for the client.
	 *
	 * @throws OAuthProblemException invalid_client for a wrong client, invalid_grant for a wrong user
	 */
	public void token(OAuthTokenxRequest request, HttpServletResponse response) throws OAuthProblemException, OAuthSystemException {
		OAuthClient client = oAuthClientService.getByClientId(request.getClientId());
		if (client == null || !StringUtil.equals(client.getClientSecret(), request.getClientSecret())) {
			throw OAuthProblemException.error(OAuthError.TokenResponse.INVALID_CLIENT).description("client authentication failed")
					.responseStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}

		String token;
		if (request.isPasswordGrant()) {
			User user = findUser(client, request.getUsername(), request.getCompanyUuid());
			if (user == null || user.isNotActiveUser() || user.getPassword() == null
					|| !PASSWORD_SERVICE.passwordsMatch(request.getPassword(), user.getPassword())) {
				throw OAuthProblemException.error(OAuthError.TokenResponse.INVALID_GRANT).description("invalid username or password");
			}
			if (client.isCompanyClient() && !client.getCompanyId().equals(user.getCompanyId())) {
				throw OAuthProblemException.error(OAuthError.TokenResponse.INVALID_GRANT).description("the user is not of the client's company");
			}
			token = oAuthService.createUserToken(client, user);
		} else if (request.isAuthorizationCodeGrant()) {
			String email = oAuthService.consumeAuthorizationCode(request.getCode(), client.getClientId(), request.getRedirectURI());
			User user = email == null ? null : userService.getByEmail(email);
			if (user == null || user.isNotActiveUser()) {
				throw OAuthProblemException.error(OAuthError.TokenResponse.INVALID_GRANT).description("invalid, used or expired code");
			}
			token = oAuthService.createUserToken(client, user);
		} else {
			if (StringUtil.isEmpty(client.getPrivateKey())) {
				throw OAuthProblemException.error(OAuthError.TokenResponse.UNAUTHORIZED_CLIENT).description("the client gets no client tokens");
			}
			token = oAuthService.createClientToken(client);
		}

		WebUtils.writeOAuthJsonResponse(response, OAuthASResponse.tokenResponse(HttpServletResponse.SC_OK)
				.setAccessToken(token)
				.setTokenType("Bearer")
				.setExpiresIn(String.valueOf(oAuthService.getTokenExpireSeconds()))
				.buildJSONMessage());
	}

	/**
	 * Answers an authorization request (response type "code"): for a signed-in user of the
	 * client's site, a redirect back to the client's address with a new code and the state;
	 * without one, the sign-in page for the client. The address must be the client's registered
	 * one (the registered one when none is sent).
	 *
	 * @throws OAuthValidateException for an unknown client, a wrong address or another response type
	 */
	public OAuthAuthorizeResult authorize(OAuthAuthxRequest request, HttpServletResponse response) throws OAuthSystemException {
		OAuthClient client = oAuthClientService.getByClientId(request.getClientId());
		if (client == null) {
			throw validateError(OAuthError.CodeResponse.UNAUTHORIZED_CLIENT, "unknown client: " + request.getClientId());
		}
		if (!ResponseType.CODE.toString().equals(request.getResponseType())) {
			throw validateError(OAuthError.CodeResponse.UNSUPPORTED_RESPONSE_TYPE, "only the code response type is supported");
		}
		String redirectUri = StringUtil.isEmpty(request.getRedirectURI()) ? client.getRedirectUri() : request.getRedirectURI();
		if (StringUtil.isEmpty(redirectUri) || StringUtil.isEmpty(client.getRedirectUri()) || !client.getRedirectUri().equals(redirectUri)) {
			throw validateError(OAuthError.CodeResponse.INVALID_REQUEST, "the redirect uri is not the client's");
		}

		OAuthAuthorizeResult result = new OAuthAuthorizeResult();
		result.setClientName(client.getName());
		SessionUser sessionUser = sessionContext.getSessionUser();
		if (sessionUser == null) {
			result.setReturnUrl(LOGIN_VIEW);
			return result;
		}
		if (client.isCompanyClient() && !client.getCompanyId().equals(sessionUser.getCompanyId())) {
			throw validateError(OAuthError.CodeResponse.ACCESS_DENIED, "the user is not of the client's company");
		}
		String code = oAuthService.createAuthorizationCode(client, sessionUser.getEmail(), redirectUri);
		String location = OAuthASResponse.authorizationResponse(request.getRequest(), HttpServletResponse.SC_FOUND)
				.setCode(code).location(redirectUri).buildQueryMessage().getLocationUri();
		result.setRedirect(true);
		result.setReturnUrl("redirect:" + location);
		return result;
	}

	/**
	 * Signs the user of the claim out of the client: the tokens the client holds for him go, and
	 * so does this browser's session when it is his. Gives the address to send the browser to: the
	 * client's registered address, else the sign-in page.
	 */
	public String logout(OAuthClaimModel claim) {
		OAuthClient client = oAuthClientService.getByClientId(claim.getClientId());
		if (client != null && StringUtil.isNotEmpty(claim.getEmail())) {
			oAuthService.deleteUserTokens(client.getClientId(), claim.getEmail());
		}
		SessionUser sessionUser = sessionContext.getSessionUser();
		if (sessionUser != null && sessionUser.getEmail().equalsIgnoreCase(StringUtil.nvl(claim.getEmail(), ""))) {
			userLoginService.logout();
		}
		return client == null || StringUtil.isEmpty(client.getRedirectUri()) ? LOGIN_VIEW : client.getRedirectUri();
	}

	private static OAuthValidateException validateError(String error, String description) throws OAuthSystemException {
		OAuthResponse response = OAuthASResponse.errorResponse(HttpServletResponse.SC_BAD_REQUEST).setError(error)
				.setErrorDescription(description).buildJSONMessage();
		return new OAuthValidateException(description, response);
	}

	/**
	 * The user the token's claim names.
	 *
	 * @throws NotFoundException when no user has the claim's email
	 */
	public OAuthUserInfo getUserInfo(OAuthClaimModel claim) {
		User user = claim.getEmail() == null ? null : userService.getByEmail(claim.getEmail());
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		OAuthUserInfo info = new OAuthUserInfo();
		info.setId(user.getId());
		info.setCompanyId(user.getCompanyId());
		info.setLoginId(user.getLoginId());
		info.setEmail(user.getEmail());
		info.setUserName(user.getName());
		info.setThumbPath(StringUtil.isEmpty(user.getThumbnail()) ? null : ContextPathHolder.buildContextPath(user.getThumbnail()));
		info.setLocale(user.getLocale());
		return info;
	}

	/**
	 * Issues a user token to the client for the user with the email, who must be active and, for a
	 * company client, of its company.
	 *
	 * @throws NotFoundException when the client or the user is unknown
	 * @throws UnauthorizedException when the user is not of the company client's company
	 */
	public OAuthUserAccessToken getUserAccessToken(String clientId, String email) {
		OAuthClient client = oAuthClientService.getByClientId(clientId);
		if (client == null) {
			throw new NotFoundException("client not found: " + clientId);
		}
		User user = StringUtil.isEmpty(email) ? null : userService.getByEmail(email);
		if (user == null || user.isNotActiveUser()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		if (client.isCompanyClient() && !client.getCompanyId().equals(user.getCompanyId())) {
			throw new UnauthorizedException("the user is not of the client's company.");
		}
		return new OAuthUserAccessToken(oAuthService.createUserToken(client, user), oAuthService.getTokenExpireSeconds(), user.getEmail());
	}

	/**
	 * The user of the username: an email names the user directly; a login id is looked up in the
	 * company of company_uuid, else the client's company.
	 */
	private User findUser(OAuthClient client, String username, String companyUuid) {
		if (StringUtil.isEmpty(username)) {
			return null;
		}
		if (username.contains("@")) {
			return userService.getByEmail(username);
		}
		Long companyId = client.getCompanyId();
		if (StringUtil.isNotEmpty(companyUuid)) {
			Company company = companyService.getCompanyByUuid(companyUuid);
			companyId = company == null ? null : company.getId();
		}
		return companyId == null ? null : userService.getByLoginId(username, companyId);
	}
}
