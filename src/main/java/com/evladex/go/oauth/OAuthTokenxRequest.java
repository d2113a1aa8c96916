package com.evladex.go.oauth;

import javax.servlet.http.HttpServletRequest;

import org.apache.oltu.oauth2.as.request.AbstractOAuthTokenRequest;
import org.apache.oltu.oauth2.as.validator.AuthorizationCodeValidator;
import org.apache.oltu.oauth2.as.validator.ClientCredentialValidator;
import org.apache.oltu.oauth2.as.validator.PasswordValidator;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.validators.OAuthValidator;

/**
 * A token request of the grants the program implements: "password" (a user token: the user's
 * login id or email and password), "authorization_code" (a user token for the code the
 * authorization page gave) and "client_credentials" (a client token for the server API). All need
 * the client id and secret. A "company_uuid" parameter names the user's company.
 */
public class OAuthTokenxRequest extends AbstractOAuthTokenRequest {

	public OAuthTokenxRequest(HttpServletRequest request) throws OAuthSystemException, OAuthProblemException {
		super(request);
	}

	@Override
	protected OAuthValidator<HttpServletRequest> initValidator() throws OAuthProblemException, OAuthSystemException {
		validators.put(GrantType.PASSWORD.toString(), PasswordValidator.class);
		validators.put(GrantType.AUTHORIZATION_CODE.toString(), AuthorizationCodeValidator.class);
		validators.put(GrantType.CLIENT_CREDENTIALS.toString(), ClientCredentialValidator.class);
		return super.initValidator();
	}

	/** The "company_uuid" parameter, or null. */
	public String getCompanyUuid() {
		return getParam("company_uuid");
	}

	public boolean isPasswordGrant() {
		return GrantType.PASSWORD.toString().equals(getGrantType());
	}

	public boolean isAuthorizationCodeGrant() {
		return GrantType.AUTHORIZATION_CODE.toString().equals(getGrantType());
	}
}
