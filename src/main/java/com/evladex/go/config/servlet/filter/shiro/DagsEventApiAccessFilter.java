/*
 * Shiro access filter for event API calls that carry a signed token in the DAGS_ACCESS_TOKEN
 * header. The token, with its "Bearer " text removed, is parsed against a public key from
 * ConfigProvider, and it counts as valid when parsing raises neither an expired nor an invalid
 * token error. On success the shared SessionContext is filled with either the user named by the
 * x-user-account and x-company-id headers or the default system admin, along with role flags,
 * session timeout and Korean locale. Collaborators are looked up from the Spring context on the
 * first refresh event, which must precede any request; a missing or rejected token yields a 401
 * JSON response.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AdminUserManager;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.AdminUser;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.login.AdminLoginWebService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.core.session.SessionLocaleResolver;
import com.evladex.go.mail.domain.MailAdmin;
import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.exception.InvalidTokenException;
import com.evladex.go.oauth.exception.TokenExpiredException;

import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

@Slf4j
public class DagsEventApiAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * String.replace removes this text wherever it appears in the header value, not only at the
     * start.
     */
    private static final String TOKEN_PREFIX = "Bearer ";
    /** dags 요청에 토큰 헤더 정보 키 */
    private static final String DAGS_ACCESS_TOKEN = "DAGS_ACCESS_TOKEN";
    /**
     * When this and X_COMPANY_ID are both present, the session is built for that user instead of
     * the system admin.
     */
    private static final String X_USER_ACCOUNT = "x-user-account";
    private static final String X_COMPANY_ID = "x-company-id";

    @Autowired
    private ApplicationContext context;

    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private SessionContext sessionContext;
    private AdminUserManager adminUserManager;
    private SessionLocaleResolver sessionLocaleResolver;
    private UserService userService;
    private ConfigProvider configProvider;
    private OAuthTokenProvider oAuthTokenProvider;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // All six beans are fetched together, so a non-null sessionContext means the others are
        // set too, and later refresh events change nothing.
        if (null == sessionContext) {
            sessionContext = context.getBean(SessionContext.class);
            adminUserManager = context.getBean(AdminUserManager.class);
            sessionLocaleResolver = context.getBean(SessionLocaleResolver.class);
            userService = context.getBean(UserService.class);
            configProvider = context.getBean(ConfigProvider.class);
            oAuthTokenProvider = context.getBean(OAuthTokenProvider.class);
        }
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse response, Object mappedValue) throws Exception {
        final HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
        String dagsAccessToken = httpRequest.getHeader(DAGS_ACCESS_TOKEN);
        // A missing header is denied at once; an empty header still goes on to token parsing.
        if (null == dagsAccessToken) return false;

        dagsAccessToken = dagsAccessToken.replace(TOKEN_PREFIX, "");

        boolean isValid = isValidAccessToken(dagsAccessToken);
        // The session is filled only after the token checks out, so a rejected token leaves
        // SessionContext untouched.
        if(isValid) setSession(httpRequest);

        return isValid;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        final Response rs = new Response();
        final ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);

        rs.setCode(HttpServletResponse.SC_UNAUTHORIZED);
        outputMessage.setStatusCode(HttpStatus.UNAUTHORIZED);

        // The same message is used for every denial, whether the header was missing or the token
        // failed; the actual cause appears only in the warn logs of isValidAccessToken.
        log.error("UnauthorizedException!! Not matched defaultSiteUrl or defaultSiteUuid.");
        rs.setResult(new UnauthorizedException("UnauthorizedException!! Not matched defaultSiteUrl or defaultSiteUuid."));
        mappingJackson2Converter.write(rs, MediaType.APPLICATION_JSON, outputMessage);
        return false;
    }

    private boolean isValidAccessToken(String accessToken) {
        String publicKey = configProvider.getDagsAccessPublicKey();
        // With no key configured, every token is refused.
        if (null == publicKey) {
            log.debug("[DomsEventApiAccessFilter] Not found secretKey in DB: publicKey=null");
            return false;
        }

        try {
            // Only whether this throws matters; the parsed result is discarded, and exception
            // types other than the two caught below propagate out of isAccessAllowed.
            oAuthTokenProvider.parseToken(accessToken, publicKey);

        } catch (TokenExpiredException e) {
            log.warn("TokenExpiredException JWT failed : {}", e.getMessage());
            return false;
        } catch (InvalidTokenException e) {
            log.warn("InvalidTokenException JWT failed : {}", e.getMessage());
            return false;
        }
        return true;
    }

    private void setSession(HttpServletRequest httpRequest) {
        final String userAccount = httpRequest.getHeader(X_USER_ACCOUNT);
        final String companyId = httpRequest.getHeader(X_COMPANY_ID);

        // Both headers are required; with only one of them the request falls back to the system
        // admin.
        if(userAccount != null && companyId != null) {
            log.debug("[DAGS Token Auth] login by specific user : userAccount={}, companyId={}", userAccount, companyId);
            // A non-numeric company id makes Long.parseLong throw NumberFormatException, which
            // escapes isAccessAllowed.
            setUserInSession(userAccount, Long.parseLong(companyId));
        } else {
            log.debug("[DAGS Token Auth] login by system admin user");
            setAdminUsersInSession();
        }
    }

    private void setAdminUsersInSession() {
        final User user = userService.getDefaultSystemAdmin();

        setSessionContextInfoByRole(user);
        // With no admin record the MailAdmin is null, which selects the default timeout.
        final MailAdmin mailadmin = adminUserManager.getAdminUser(user).map(AdminUser::getMailAdmin).orElse(null);
        setSessionExpireTime(mailadmin);

        sessionContext.setSessionUser(user);
        sessionLocaleResolver.setSessionLocale(Locale.KOREAN);
    }

    private void setUserInSession(String loginId, Long companyId) {
        final User user = userService.getByLoginId(loginId, companyId);
        final MailAdmin mailadmin = adminUserManager.getAdminUser(user).map(AdminUser::getMailAdmin).orElse(null);

        setSessionContextInfoByRole(user);
        setSessionExpireTime(mailadmin);

        sessionContext.setSessionUser(user);
        sessionLocaleResolver.setSessionLocale(Locale.KOREAN);
    }

    /**
     * A domain admin must have a DomainAdmin record or NotFoundException propagates; its
     * last-login time is stamped with the current time. A user holding both roles gets both flags.
     */
    private void setSessionContextInfoByRole(User user) {
        if (userService.hasRole(user, Constants.ROLE_NAME_DOMAIN_ADMIN)) {
            final DomainAdmin admin = adminUserManager.getAdminUser(user).map(AdminUser::getDomainAdmin).orElseThrow(NotFoundException::new);
            admin.setLastLoginedAt(new DateTime());

            sessionContext.setAdminPageBase(admin.getPageBase());
            sessionContext.setSiteAdmin(true);
        }

        if(userService.hasRole(user, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            sessionContext.setSystemAdmin(true);
        }
    }

    private void setSessionExpireTime(MailAdmin mailadmin) {
        // 세션 타임아웃(분), Default 1440: 24시간(86400초)
        int sessionMinutes = AdminLoginWebService.DEFAULT_ADMIN_SESSION_MINUTES;
        // Example: an admTimeout of 30 gives a 30-minute session, while a null mail admin or an
        // admTimeout of 0 keeps the default.
        if (mailadmin != null && mailadmin.getAdmTimeout() != 0) {
            sessionMinutes = mailadmin.getAdmTimeout().intValue();
        }
        sessionContext.setSessionExpireTime(sessionMinutes);
    }
}
