/*
 * Shiro authentication filter that, beyond the subject being authenticated, requires a session
 * user in SessionContext, limits sleeping accounts to the wakeup path, and refuses sessions marked
 * restricted or owned by inactive users. Denied API requests, other than preview URLs, get a 401
 * JSON Response with a localized message, and the concurrent-connection message is chosen for
 * restricted sessions; other requests are saved and redirected to the login page. After either
 * response, a restricted or inactive-user session is removed from AuthenticatedSessionManager and
 * logged out. Collaborators come from the Spring context on the first refresh event, which must
 * precede any request.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.AuthenticatedSessionManager;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

public class GoAuthenticationFilter extends AuthenticationFilter implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger log = LoggerFactory.getLogger(GoAuthenticationFilter.class);

    /**
     * Protected and filled on the refresh event rather than by injection.
     */
    protected MessageSourceHelper messageSourceHelper;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private SessionContext sessionContext;
    private AuthenticateManager authManager;
    private AuthenticatedSessionManager authenticatedSessionManager;
    private UserService userService;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Checks only sessionContext because all five beans are set together; later refresh events
        // keep the first set.
        if (sessionContext == null) {
            this.sessionContext = context.getBean(SessionContext.class);
            this.authManager = context.getBean(AuthenticateManager.class);
            this.authenticatedSessionManager = context.getBean(AuthenticatedSessionManager.class);
            this.messageSourceHelper = context.getBean(MessageSourceHelper.class);
            this.userService = context.getBean(UserService.class);
        }
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {

        // Shiro's check that the current subject is authenticated; the checks below run only if it
        // passes, but the trace lines run either way.
        boolean accessAllowed = super.isAccessAllowed(request, response, mappedValue);

        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        String sessionId = (String) sessionContext.getSessionId();
        log.trace("###############################################");
        log.trace("IP: {}", WebUtil.getClientIp(httpServletRequest));
        log.trace("Session: {}", sessionId);
        log.trace("Authenticated: {}", accessAllowed);
        log.trace("User-Agent: {}", httpServletRequest.getHeader("User-Agent"));
        log.trace("GO-Agent: {}", ClientType.from(httpServletRequest).getAgentName());
        log.trace("Request URL: {} {}", httpServletRequest.getMethod(), httpServletRequest.getRequestURL());
        // Rendered by the private toString below as "key = [values]" pairs.
        log.trace("Parameter Map: {}", toString(httpServletRequest.getParameterMap()));
        log.trace("is api request: {}", WebUtil.isApiRequest(request));

        if (!accessAllowed) return false;

        // An authenticated subject without a session user is denied after logging context path and
        // URL; requestedSessionId is always empty in that message.
        if (sessionContext.getSessionUser() == null) {
            StringBuffer message = new StringBuffer();
            message.append("-- Something wrong! Subject of SHIRO is authenticated but there is no session user. \n---- sessionId in SessionContext: ");
            message.append(sessionContext.getSessionId());

            String contextPath = httpServletRequest.getContextPath();
            String requestURL = httpServletRequest.getRequestURL().toString();
            String requestedSessionId = "";

            message.append("\n---- request info(context, url, sessionid): ");
            message.append(contextPath);
            message.append(", ");
            message.append(requestURL);
            message.append(", ");
            message.append(requestedSessionId);

            log.error(message.toString());

            return false;
        }

        // Sleeping accounts may reach only /api/wakeup, matched with Shiro's path matcher.
        if (sessionContext.isSleepingUser() && !isWakeupRequest(request)) {
            log.info("Catched accessing from sleeping account: " + sessionContext.getSessionUser().getEmail());
            return false;
        }

        // These sessions are refused here and then logged out in onAccessDenied.
        if (isRestrictedSession() || isInaccessibleUser()) {
            log.info("Catched denied session: " + SecurityUtils.getSubject().getSession().getId());
            return false;
        }

        // Exposes the user's email as a request attribute for code later in the chain.
        httpServletRequest.setAttribute("email", sessionContext.getSessionUser().getEmail());
        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
        // Preview URLs under an API path take the redirect branch instead of getting JSON.
        if (WebUtil.isApiRequest(request) && !isPreview(request)) {
            ExceptionMessageKey exceptionMessage = ExceptionMessageKey.UNAUTHENTICATED;
            // Checked again because isAccessAllowed returns only a boolean; the concurrent message
            // is used even when the user is also inactive.
            if (isRestrictedSession()) {
                exceptionMessage = ExceptionMessageKey.RESTRICTED_CONCURRENT_CONNECTION;
            }

            final Response errorResponse = new Response();
            errorResponse.setCode(HttpServletResponse.SC_UNAUTHORIZED);
            errorResponse.setResultExceptionName(exceptionMessage.getName());
            // The message key is resolved with no arguments.
            String message = messageSourceHelper.getMessage(exceptionMessage.getMessageKey(), new Object[0]);
            errorResponse.setMessage(message);

            HttpServletResponse resp = (HttpServletResponse) response;
            final ServletServerHttpResponse outputMessage = new ServletServerHttpResponse(resp);
            outputMessage.setStatusCode(HttpStatus.UNAUTHORIZED);

            mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
        } else {
            // encodeRedirectURL returns the URL unchanged, so the servlet container adds no
            // session id to the login redirect through URL rewriting.
            final HttpServletResponseWrapper wresp = new HttpServletResponseWrapper(WebUtils.toHttp(response)) {
                @Override
                public String encodeRedirectURL(String url) {
                    return url;
                }
            };
            saveRequestAndRedirectToLogin(request, wresp);
        }

        // Runs after either response is written: the session id is dropped from the manager first,
        // then the subject is logged out.
        if (isRestrictedSession() || isInaccessibleUser()) {
            authenticatedSessionManager.removeSessionId(SecurityUtils.getSubject().getSession().getId());
            authManager.doLogout();
        }

        return false;
    }

    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        String redirectUrl = ShiroFilterHelper.generateRedirectUrl((HttpServletRequest) request, getLoginUrl());
        if (isRestrictedSession()) {
            // For a restricted session the login redirect carries cause=concurrent, added with "&"
            // after the helper's URL.
            redirectUrl += "&cause=concurrent";
        }
        WebUtils.issueRedirect(request, response, redirectUrl);
    }

    private boolean isRestrictedSession() {
        // Looks up the current Shiro subject's session id in the manager; each call fetches the
        // subject again.
        return authenticatedSessionManager.isRestrictedSession(SecurityUtils.getSubject().getSession().getId());
    }

    private boolean isWakeupRequest(ServletRequest request) {
        return pathsMatch("/api/wakeup", request);
    }

    private String toString(Map<String, String[]> map) {

        // A null or empty map is logged as "empty".
        if (map == null || map.isEmpty()) return "empty";

        StringBuffer result = new StringBuffer();
        boolean firstKey = true;
        // Example: {a=[1], b=[2,3]} becomes "a = [1], b = [2, 3]", in the map's iteration order.
        for (String key : map.keySet()) {
            if (!firstKey) result.append(", ");
            result.append(key);
            result.append(" = ");
            result.append(Arrays.toString(map.get(key)));

            firstKey = false;
        }
        return result.toString();
    }

    private boolean isPreview(ServletRequest request) {
        HttpServletRequest r = (HttpServletRequest) request;
        String uri = r.getRequestURI();
        // Matches any URI containing "/preview/" followed by at least one character, such as
        // "/api/files/preview/42", but not one ending in "/preview/".
        return uri.matches(".*\\/preview\\/.+");
    }

    private boolean isInaccessibleUser() {
        Serializable sessionId = SecurityUtils.getSubject().getSession().getId();
        // A missing user id for the session, or getById returning null, yields false, so only a
        // user who is found and not active is refused.
        return Optional.ofNullable(authenticatedSessionManager.getSessionUserId((String) sessionId))
                .map(userService::getById)
                .map(User::isNotActiveUser)
                .orElse(false);
    }
}
