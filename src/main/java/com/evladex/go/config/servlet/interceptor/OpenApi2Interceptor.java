/*
 * Authenticates and authorizes each open API request before its handler runs. Swagger
 * documentation paths pass without a token. For other paths the access token is read from the
 * request. The client id and the server-or-user kind come from the stored token when one is found,
 * and otherwise from a client id sent with the request. Server tokens are verified with the
 * client's public key and then checked by checkServerApiAccess. User tokens are verified with the
 * company certificate key, checked by checkMenuAccess, and their claim is stored in the
 * "oAuthClaim" request attribute that TokenUserResolver reads. Every rejection surfaces as an
 * OpenApiException carrying an ErrorCode.
 */
package com.evladex.go.config.servlet.interceptor;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.constants.SwaggerConstants;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.oauth.domain.AccessToken;
import com.evladex.go.oauth.domain.CompanyCertKey;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.exception.TokenExpiredException;
import com.evladex.go.oauth.model.OAuthClaimModel;
import com.evladex.go.oauth.service.OAuthClientService;
import com.evladex.go.oauth.service.OAuthService;
import com.evladex.go.oauth.util.WebUtils;
import com.evladex.go.openapi2.ErrorCode;
import com.evladex.go.openapi2.UrlParser;
import com.evladex.go.openapi2.exception.OpenApiException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Slf4j
public class OpenApi2Interceptor extends HandlerInterceptorAdapter {

    @Autowired
    private OAuthClientService oAuthClientService;

    @Autowired
    private OAuthService oAuthService;

    @Autowired
    private UserService userService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private WebAccessService webAccessService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // swagger doc 호출시 access token이 필요하지 않음.
        String requestUri = request.getRequestURI();
        // Checked before any token handling so that documentation pages and their assets load for
        // callers without credentials.
        if (isSwaggerUri(requestUri)) {
            return true;
        }

        String token = WebUtils.getAccessToken(request);
        // access_token 이 없으면 error
        if (token == null) {
            // A missing token is reported as INVALID_CLIENT rather than INVALID_TOKEN.
            log.error("access token is null.");
            throw new OpenApiException(ErrorCode.INVALID_CLIENT);
        }
        // 저장된 access token 이 있으면 그 clientId 와 client token 여부를 사용한다.
        String clientId = WebUtils.getClientId(request);
        // This first guess counts a request that sends a client id as a server call; it is
        // replaced below whenever the token is found in storage.
        boolean isServerApi = (clientId != null);

        AccessToken accessToken = oAuthService.findAccessToken(token);
        if (accessToken != null) {
            // The stored token's kind and client id take precedence over whatever client id the
            // request carried.
            isServerApi = accessToken.isClientToken();
            clientId = accessToken.getClientId();
        }

        // Only reachable when the token is not stored and the request sent no client id.
        if (clientId == null) {
            log.error("not found access token.");
            throw new OpenApiException(ErrorCode.INVALID_TOKEN);
        }

        OAuthClient oAuthClient = oAuthClientService.getByClientId(clientId);
        if (oAuthClient == null) {
            log.error("not found oauth client. [{}]", clientId);
            throw new OpenApiException(ErrorCode.INVALID_CLIENT);
        }

        // Exceptions map to error codes: TokenExpiredException gives EXPIRED_TOKEN,
        // UnauthorizedException gives PERMISSION_DENIED, and any other exception gives
        // BAD_REQUEST. That includes BadRequestException from the helpers and a
        // NullPointerException from a missing cert key or user.
        try {
            // server api 인지 사용자 api 인지 체크한다.
            if (isServerApi) {
                // === Server Api OAuthClaim
                // client key로 resolve 하여 체크
                oAuthService.resolveToken(token, oAuthClient.getPublicKey());
                // The resolved claim is discarded here, so server calls set no "oAuthClaim"
                // attribute and TokenUserResolver returns null for them.
                checkServerApiAccess(oAuthClient, request);
            } else {
                // === OAuth Client OAuthClaim ===
                // company key로 resolve하고 user email로 user access체크.
                // companyId에 따라 certKey가 달라짐.
                Long companyId = getCompanyId(request, accessToken);
                CompanyCertKey companyCertKey = oAuthService.findCompanyCertKey(companyId);
                OAuthClaimModel oAuthClaimModel = oAuthService.resolveToken(token, companyCertKey.getPublicKey());
                User user = userService.getByEmail(oAuthClaimModel.getEmail());
                checkMenuAccess(user, oAuthClient, request.getRequestURI());
                // Set only after every check has passed, so downstream code sees a claim only for
                // authorized user requests.
                request.setAttribute("oAuthClaim", oAuthClaimModel);
            }
            return true;
        } catch (TokenExpiredException e) {
            log.error("access token expired.", e);
            throw new OpenApiException(ErrorCode.EXPIRED_TOKEN);
        } catch (UnauthorizedException e) {
            // Permission failures are not logged here; the helper that threw has already logged
            // the reason.
            throw new OpenApiException(ErrorCode.PERMISSION_DENIED);
        } catch (Exception e) {
            throw new OpenApiException(ErrorCode.BAD_REQUEST);
        }
    }

    /**
     * Non-company clients skip every check. Company clients must call a URL that UrlParser
     * classifies as a server API. A missing or non-numeric accountId makes Long.valueOf throw
     * NumberFormatException. That error is wrapped as BadRequestException and ends up as
     * BAD_REQUEST in preHandle.
     */
    private void checkServerApiAccess(OAuthClient oAuthClient, HttpServletRequest request) {
        // company client 인 경우에만 사용자 접근을 체크한다.
        // 접근 제어 방법
        //   - parameter accountId에 있는 사용자가 시스템 관리자 이면 all
        //   - parameter accountId에 있는 사용자가 client와 소속 회사가 동일한 경우 허용
        //   - accountId parameter가 없는 경우 요청 거부
        if (! oAuthClient.isCompanyClient()) {
            return;
        }

        UrlParser urlParser = new UrlParser(ContextPathHolder.getContextPath(), request.getRequestURI());
        if (urlParser.isServerApi() == false) {
            throw new UnauthorizedException("Not allowed url");
        }

        try {
            String accountId = request.getParameter("accountId");
            // For example, accountId=abc or an absent accountId both fail here, not in the role or
            // company checks.
            Long userId = Long.valueOf(accountId);
            if (userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
                return; //시스템 관리자인 경우 허용
            }
            User user = userService.get(userId);
            if (oAuthClient.getCompanyId().equals(user.getCompanyId())) {
                return; //client와 소속 회사가 동일한 경우 허용
            } else {
                log.error("companyId is not match. client:{}, user:{}", oAuthClient.getCompanyId(), user.getCompanyId());
                throw new UnauthorizedException("user is not allowed.");
            }
        } catch (UnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            log.error("access check failed.", e);
            throw new BadRequestException(e);
        }
    }

    /**
     * Two gates apply in order. First the client's scope must contain the service app name parsed
     * from the URI. Then the user must be allowed access to that same app by WebAccessService.
     */
    private void checkMenuAccess(User user, OAuthClient oAuthClient, String requestURI) {
        UrlParser urlParser = new UrlParser(ContextPathHolder.getContextPath(), requestURI);
        String serviceAppName = urlParser.getServiceAppName();
        if (oAuthClient.containsScope(serviceAppName) == false) {
            log.error("oauth client is not allowed. clientId : {}, serviceAppName : {}", oAuthClient.getClientId(), serviceAppName);
            throw new UnauthorizedException();
        }
        if (webAccessService.isAccessAllowUser(user, false, serviceAppName) == false) {
            log.error("user is not allowed. user : {}, serviceAppName : {}", user.getEmail(), serviceAppName);
            throw new UnauthorizedException();
        }
    }

    /**
     * Strips the part of the URI up to and including "/openapi2" and matches the remainder against
     * SWAGGER_URL_LIST or the swagger UI asset path.
     */
    private boolean isSwaggerUri(String requestUri) {
        String removePrefixUri = StringUtil.substringAfter(requestUri, "/openapi2");
        if (SwaggerConstants.SWAGGER_URL_LIST.contains(removePrefixUri) ) {
            return true;
        }
        if (removePrefixUri.startsWith("/webjars/springfox-swagger-ui")) {
            return true;
        }
        return false;
    }

    /**
     * The company is taken from the company uuid in the request first. Failing that, it comes from
     * the company of the user named by the stored token's username. If neither source yields an
     * id, a BadRequestException is thrown, which preHandle reports as BAD_REQUEST.
     */
    private Long getCompanyId(HttpServletRequest httpRequest, AccessToken accessToken) {
        String companyUuid = WebUtils.getCompanyUuid(httpRequest);
        Company company = companyService.getCompanyByUuid(companyUuid);
        Long companyId = null;
        if (company != null) {
            companyId = company.getId();
        } else if (accessToken != null) {
            String email = accessToken.getUsername();
            User user = userService.getByEmail(email);
            companyId = user.getCompanyId();
        }
        if (companyId == null) {
            throw new BadRequestException("company not found.");
        }
        return companyId;
    }

}
