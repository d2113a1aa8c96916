/*
 * Authenticates OAuth client calls by verifying the access token against the public key of the
 * client that owns it. isAccessAllowed extracts the token, settles on a client id, resolves the
 * token with that client's key, and stores the resulting claims in the "oAuthClaim" request
 * attribute for later handlers. An expired token sets the "oAuthTokenExpired" attribute instead.
 * onAccessDenied reads that attribute to choose an expired-token response over the generic
 * invalid-token one, so the two methods share state only through request attributes.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.oauth.domain.AccessToken;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.exception.TokenExpiredException;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthClientService;
import com.evladex.go.oauth.service.OAuthService;
import com.evladex.go.oauth.util.OAuthResponseUtil;
import com.evladex.go.oauth.util.WebUtils;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.OAuthResponse;
import org.apache.shiro.web.filter.AccessControlFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class OauthClientAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(OauthClientAccessFilter.class);

    @Autowired
    private ApplicationContext context;
    private OAuthService oAuthService;
    private OAuthClientService oAuthClientService;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        oAuthService = context.getBean(OAuthService.class);
        oAuthClientService = context.getBean(OAuthClientService.class);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String token = WebUtils.getAccessToken(httpRequest);
        if (token == null) {
            log.warn("access token is null.");
            return false;
        }

        // The client id stored with the token overrides one taken from the request. The request
        // value is used only when the token is not found in storage.
        AccessToken accessToken = oAuthService.findAccessToken(token);
        String clientId = WebUtils.getClientId(httpRequest);
        if (accessToken != null) {
            clientId = accessToken.getClientId();
        }

        // Without a client id from either source there is no key to verify against, so access is
        // denied.
        if (clientId == null) {
            log.warn("access token is null.");
            return false;
        }

        // Only TokenExpiredException is told apart. Any other exception from the client lookup or
        // the token resolution is logged and denies access.
        try {
            OAuthClient oAuthClient = oAuthClientService.getByClientId(clientId);
            OAuthClaimModel oAuthClaimModel = oAuthService.resolveToken(token, oAuthClient.getPublicKey());
            request.setAttribute("oAuthClaim", oAuthClaimModel);
            return true;
        } catch (TokenExpiredException e) {
            log.error("access token expired.", e);
            // This flag is read by onAccessDenied while handling the same request.
            request.setAttribute("oAuthTokenExpired", Boolean.TRUE);
        } catch (Exception e) {
            log.error("access token validate fail.", e);
        }

        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String requestURI = httpRequest.getRequestURI();

        try {
            // The invalid-token response is the default. It is replaced with an expired-token
            // response, carrying the token and URI, only when isAccessAllowed set the flag to
            // Boolean.TRUE.
            OAuthResponse oAuthResponse = OAuthResponseUtil.invalidTokenResponse("invalid token");
            if (request.getAttribute("oAuthTokenExpired") == Boolean.TRUE) {
                String token = WebUtils.getAccessToken(httpRequest);
                oAuthResponse = OAuthResponseUtil.expiredTokenResponse(token, requestURI);
            }

            WebUtils.writeOAuthJsonResponse((HttpServletResponse) response, oAuthResponse);
        } catch (OAuthSystemException e) {
            log.error("Build JSON message error", e);
            // This onAccessDenied declares no checked exceptions, so a failure to build the OAuth
            // message is rethrown unchecked.
            throw new IllegalStateException(e);
        }

        return false;
    }
}
