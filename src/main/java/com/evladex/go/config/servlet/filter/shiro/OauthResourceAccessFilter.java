/*
 * Guards OAuth-protected resources by verifying the access token with the public key of the
 * company the request belongs to. The company comes from a company UUID on the request, or, when
 * none matches, from the user named on the stored access token. Verified claims go into the
 * "oAuthClaim" request attribute, and an expired token sets "oAuthTokenExpired" for
 * onAccessDenied. Denials on "/oauth-access" or "/oauth/access" get a bare 403. All other denials
 * get an OAuth JSON error body.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.oauth.domain.AccessToken;
import com.evladex.go.oauth.domain.CompanyCertKey;
import com.evladex.go.oauth.exception.TokenExpiredException;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthService;
import com.evladex.go.oauth.util.OAuthResponseUtil;
import com.evladex.go.oauth.util.WebUtils;

import java.io.IOException;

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

public class OauthResourceAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(OauthResourceAccessFilter.class);

    @Autowired
    private ApplicationContext context;
    private OAuthService oAuthService;
    private UserService userService;
    private CompanyService companyService;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        oAuthService = context.getBean(OAuthService.class);
        userService = context.getBean(UserService.class);
        companyService = context.getBean(CompanyService.class);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String token = WebUtils.getAccessToken(httpRequest);
        if (token == null) {
            log.warn("access token is null.");
            return false;
        }

        // The company is resolved from the request UUID first. Only when that finds no company is
        // the stored token consulted, and its user's company id is used instead.
        Long companyId = getCompanyId(httpRequest);
        if (companyId == null) {
            AccessToken accessToken = oAuthService.findAccessToken(token);
            if (accessToken == null) {
                log.warn("access token is null.");
                return false;
            }
            // The token's username is used as an email to look up the user.
            String email = accessToken.getUsername();
            User user = userService.getByEmail(email);
            if (user == null) {
                log.warn("user of access token not found.");
                return false;
            }
            companyId = user.getCompanyId();
        }

        try {
            // Each company has its own cert key. Any exception from the key lookup or the token
            // resolution, other than expiry, is logged and denies access.
            CompanyCertKey companyCertKey = oAuthService.findCompanyCertKey(companyId);
            OAuthClaimModel oAuthClaimModel = oAuthService.resolveToken(token, companyCertKey.getPublicKey());
            request.setAttribute("oAuthClaim", oAuthClaimModel);
            return true;
        } catch (TokenExpiredException e) {
            log.error("access token expired.", e);
            request.setAttribute("oAuthTokenExpired", Boolean.TRUE);
        } catch (Exception e) {
            log.error("access token validate fail.", e);
        }

        return false;
    }

    /**
     * Returns null when no company matches the request's UUID, which makes isAccessAllowed fall
     * back to the token's user.
     */
    private Long getCompanyId(HttpServletRequest httpRequest) {
        String companyUuid = WebUtils.getCompanyUuid(httpRequest);
        Company company = companyService.getCompanyByUuid(companyUuid);
        if (company != null) {
            return company.getId();
        }
        return null;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        HttpServletRequest  httpRequest = (HttpServletRequest) request;
        String requestURI = httpRequest.getRequestURI();

        // This is an exact, case-insensitive match on the whole URI, so a prefixed context path or
        // a trailing slash does not count as an OAuth request.
        boolean isOAuthRequest = "/oauth-access".equalsIgnoreCase(requestURI) || "/oauth/access".equalsIgnoreCase(requestURI);
        if (isOAuthRequest) {
            // On these endpoints the container's 403 error handling takes the place of the OAuth
            // JSON body.
            org.apache.shiro.web.util.WebUtils.toHttp(response).sendError(HttpServletResponse.SC_FORBIDDEN);
        } else {
            try {
                // The invalid-token body is the default, switched to the expired-token body when
                // isAccessAllowed flagged expiry for this request.
                OAuthResponse oAuthResponse = OAuthResponseUtil.invalidTokenResponse("invalid token");
                if (request.getAttribute("oAuthTokenExpired") == Boolean.TRUE) {
                    String token = WebUtils.getAccessToken(httpRequest);
                    oAuthResponse = OAuthResponseUtil.expiredTokenResponse(token, requestURI);
                }

                WebUtils.writeOAuthJsonResponse((HttpServletResponse) response, oAuthResponse);
            } catch (OAuthSystemException e) {
                log.error("Build JSON message error", e);
                // A failure to build the OAuth message is rethrown unchecked rather than leaving
                // the response unwritten.
                throw new IllegalStateException(e);
            }
        }

        return false;
    }
}
