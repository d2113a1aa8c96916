/*
 * Lets an authenticated Shiro subject reach a request path only if two checks pass. First,
 * `isAccessAllowed` asks `hasAuthz` for a per-application check, using the `Accessible` checker
 * mapped to the request's app. Then it derives a `RequestRole` from the URI and HTTP method and
 * needs either the Shiro permission or an open community, calendar or board resource. When access
 * is refused, `onAccessDenied` writes a JSON 403 for API requests and redirects other requests to
 * the unauthorized URL. The session and ACL beans are fetched on the context refresh event, which
 * must happen before requests arrive.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.AppName;
import com.evladex.go.core.domain.DataResource;
import com.evladex.go.core.service.ACLResourceService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.core.shiro.AccessData;
import com.evladex.go.core.shiro.Accessible;
import com.evladex.go.core.shiro.RequestRole;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authz.AuthorizationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

@Slf4j
public class GoRoleAuthorizationFilter
        extends AuthorizationFilter
        implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Serializes the 403 `Response` body that `onAccessDenied` writes for API requests.
     */
    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    @Autowired
    private ApplicationContext context;
    /**
     * Set in `onApplicationEvent` rather than injected, so this and `aclResourceService` stay null
     * until the context refresh event has fired.
     */
    private SessionContext sessionContext;
    private ACLResourceService aclResourceService;

    /**
     * Maps each application to the checker `hasAuthz` consults; an app with no entry is not
     * restricted at that step. The raw `Accessible` type is why the lookup in `hasAuthz` is an
     * unchecked call.
     */
    @SuppressWarnings("rawtypes")
    private final Map<AppName, Accessible> authzMap = new HashMap<AppName, Accessible>();

    /**
     * Looks up the required beans from the application context once it has been refreshed.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The null check makes the lookup happen once, so later refresh events leave the fields as
        // first set.
        if (aclResourceService == null) {
            sessionContext = context.getBean(SessionContext.class);
            aclResourceService = context.getBean(ACLResourceService.class);
        }
    }

    @Override
    public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws IOException {

        // Stays null for a non-HTTP request, and then null is what `AccessData` and `RequestRole`
        // receive as the method.
        String httpMethod = null;
        Subject currentUser = getSubject(request, response);
        String uri = getPathWithinApplication(request);

        // Returning false makes Shiro call `onAccessDenied`, which for an unauthenticated subject
        // only logs and writes nothing.
        if (!currentUser.isAuthenticated()) {
            log.debug("Not authentificated user..{}", currentUser.toString());
            return false;
        }

        if (request instanceof HttpServletRequest) {
            httpMethod = ((HttpServletRequest) request).getMethod();
        }


        // The app-level check runs before any role lookup, so a refusal here ends the request even
        // when the role rules would allow it.
        AccessData access = new AccessData(uri, httpMethod).build();
        if (!hasAuthz(access)) {
            log.info("UnAuthorized(Permission) =>[{}]", access.getFull());
            return false;
        }

        // A null role means no rule matches this URI and method, so the request is allowed.
        RequestRole requestRole = new RequestRole(uri, httpMethod).build();
        if (requestRole == null) {
            log.debug("RequestRole is null..request uri=>{}", uri);
            return true;
        }

        if (log.isDebugEnabled()) {
            log.debug("RequestRole Info::::" + requestRole.toString());
        }

        // An empty permission string means the matched role needs no permission.
        if (StringUtils.isEmpty(requestRole.getPermission())) {
            log.debug("Permission skip..");
            return true;
        }


        // Open community, calendar and board resources are also allowed
        if (currentUser.isPermitted(requestRole.getPermission()) || isOpenPermission(requestRole)) {
            return true;
        }

        // Reached when the subject lacks the permission and the resource is not one of the open
        // types.
        log.info("UnAuthorized(Permission) =>[{}]", requestRole.getPermission());
        return false;
    }

    /**
     * Returns true when there is no access data or no app; otherwise it delegates to the mapped
     * checker, or returns true if that app has no checker. For example, an app missing from
     * `authzMap` is allowed here.
     */
    private boolean hasAuthz(AccessData access) {
        if (access == null || access.getApp() == null) {
            return true;
        }

        @SuppressWarnings("unchecked")
        Accessible service = authzMap.get(access.getApp());
        if (service != null) {
            // Passes the current session user's id, so a session user must exist at this point.
            return service.hasAuthz(sessionContext.getSessionUser().getId(), access);
        }


        return true;
    }

    /**
     * Tests the three resource types in turn, each with its own ACL call on the role's data set
     * id; any other resource type yields false.
     */
    private boolean isOpenPermission(RequestRole requestRole) {
        if (DataResource.ResourceType.COMMUNITY.equals(requestRole.getResourceType()) &&
                aclResourceService.isPermittedCommunity(requestRole.getDataSetId())) {
            return true;
        }
        if (DataResource.ResourceType.CALENDAR.equals(requestRole.getResourceType()) &&
                aclResourceService.isPermittedCalendar(requestRole.getDataSetId())) {
            return true;
        }
        if (DataResource.ResourceType.BOARD.equals(requestRole.getResourceType()) &&
                aclResourceService.isPermittedCommunityOpenBoard(requestRole.getDataSetId())) {
            return true;
        }

        return false;
    }

    /**
     * Always returns false, so the chain stops after whatever response is written here.
     */
    protected boolean onAccessDenied(ServletRequest request,
                                     ServletResponse response) throws IOException {
        Subject subject = getSubject(request, response);
        if (subject != null && subject.isAuthenticated()) {
            if (WebUtil.isApiRequest(request)) {
                Response errorResponse = new Response();
                errorResponse.setCode(HttpStatus.FORBIDDEN.value());
                errorResponse.setResult(new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED));

                ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
                // The status is set before writing because writing the body commits the response.
                outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

                mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
            } else {
                // Non-API requests go to the configured unauthorized URL, or get a bare 403 when
                // none is set.
                String unauthorizedUrl = getUnauthorizedUrl();
                if (StringUtils.isEmpty(unauthorizedUrl)) {
                    log.error("unauthorizedUrl can not be null. Should have to set this value.");
                    WebUtils.toHttp(response).sendError(HttpServletResponse.SC_FORBIDDEN);
                } else {
                    WebUtils.issueRedirect(request, response, unauthorizedUrl);
                }
            }
        } else {
            // An unauthenticated subject reaching this point is only logged, and the response is
            // left untouched.
            log.error("Assertion Failure. 권한 체크 필터에서 인증 안된 사용자의 요청 발견.");
        }
        return false;
    }
}
