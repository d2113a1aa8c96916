/*
 * Records one statistics row and one log line for every public call into the openapi2 controllers,
 * whether the call returns or throws. Both advices share insertOpenApi2Stat. It first resolves the
 * OAuth client from the request's access token, and skips anything that is not a company client.
 * It then derives the API type from the method's parameters, the requesting user, the category
 * from the URI, and the operation name from @ApiOperation. All request data comes from the request
 * bound to the current thread, so the advice must run on the thread serving that request.
 */
package com.evladex.go.core.openapi2.component;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.oauth.domain.AccessToken;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.domain.model.OpenApiScope;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.evladex.go.oauth.service.OAuthClientService;
import com.evladex.go.oauth.service.OAuthService;
import com.evladex.go.oauth.util.WebUtils;
import com.evladex.go.openapi2.UrlParser;
import com.evladex.go.openapi2.domain.model.OpenApi2ApiType;
import com.evladex.go.openapi2.service.OpenApi2StatService;

import io.swagger.annotations.ApiOperation;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Slf4j
@Aspect
@Component
@RequiredArgsConstructor
public class OpenApi2LogAspect {

    /**
     * The stat service writes the row. The other three services resolve the access token, the
     * client that owns it, and the user the row is attributed to.
     */
    private final OpenApi2StatService openApi2StatService;
    private final OAuthClientService oAuthClientService;
    private final OAuthService oAuthService;
    private final UserService userService;

    /**
     * Matches public methods of any class under an openapi2.controller package below
     * com.evladex.go, after they return normally, and records the call as a success.
     */
    @AfterReturning(value = "execution(public * com.evladex.go..openapi2.controller..*.*(..))")
    public void onAfterReturningHandler(JoinPoint joinPoint) {
        // Only NotFoundException is caught and logged, so a missing token, client or category
        // never alters the controller's response. Any other exception thrown while recording
        // propagates out of the advice.
        try {
            insertOpenApi2Stat(joinPoint, true);
        } catch (NotFoundException e) {
            log.error("", e);
        }
    }

    /**
     * Same pointcut, but it runs when the controller method throws. The call is recorded as a
     * failure, and the controller's own exception still propagates after this advice finishes.
     */
    @AfterThrowing(value = "execution(public * com.evladex.go..openapi2.controller..*.*(..))")
    public void onAfterThrowingHandler(JoinPoint joinPoint) {
        try {
            insertOpenApi2Stat(joinPoint, false);
        } catch (NotFoundException e) {
            log.error("", e);
        }
    }

    private void insertOpenApi2Stat(JoinPoint joinPoint, boolean isSuccess) {
        HttpServletRequest request = getRequest();
        String clientId = getClientId(request);

        OAuthClient client = oAuthClientService.getByClientId(clientId);
        if (Objects.isNull(client)) {
            throw new NotFoundException("Not found client - clientId : " + clientId);
        }

        // The client is checked before the type, user and category are resolved, so calls from
        // non-company clients return here with nothing looked up or recorded.
        if (!client.isCompanyClient()) {
            return;
        }

        OpenApi2ApiType type = getOpenApi2ApiType(joinPoint);
        User user = getRequestUser(request, joinPoint, type);
        // This is the user's company, which is stored alongside client.getCompanyId(), the company
        // that owns the client. The two can differ.
        Long tokenCompanyId = user.getCompanyId();

        // The row is written before the log line, so if the insert throws, nothing is logged for
        // this call.
        openApi2StatService.insertOpenApi2Stat(client.getClientId(), client.getCompanyId(), tokenCompanyId, type,
            getOpenApi2Category(), getApiOperationValue(joinPoint), request.getMethod(), isSuccess);

        if (isSuccess) {
            log.info("[OPENAPI- {}] SUCCESS!! clientId: {}, userId:{}, companyId: {}, method: {}, uri: {}",
                type.getName(), client.getClientId(), user.getId(), tokenCompanyId, request.getMethod(), request.getRequestURI());
        } else {
            log.info("[OPENAPI- {}] FAIL!! clientId: {}, userId:{}, companyId: {}, method: {}, uri: {}",
                type.getName(), client.getClientId(), user.getId(), tokenCompanyId, request.getMethod(), request.getRequestURI());
        }
    }

    private String getApiOperationValue(final JoinPoint joinPoint) {
        final MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        final Method method = signature.getMethod();
        final ApiOperation apiOperation = method.getAnnotation(ApiOperation.class);

        return apiOperation.value();
    }

    /**
     * The declared parameter type must equal TokenUser exactly. For example, getCompanyInfo(Long
     * accountId, Long companyId) has no such parameter, so it counts as SERVER.
     */
    private OpenApi2ApiType getOpenApi2ApiType(JoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();

        for (Parameter parameter : method.getParameters()) {
            if (TokenUser.class.equals(parameter.getType())) {
                return OpenApi2ApiType.USER;
            }
        }

        return OpenApi2ApiType.SERVER;
    }

    private OpenApiScope getOpenApi2Category() {
        HttpServletRequest request = getRequest();
        String uri = request.getRequestURI();

        // UrlParser takes the context path and the full URI and yields the service app name. That
        // name must match an OpenApiScope, or NotFoundException is thrown.
        UrlParser urlParser = new UrlParser(ContextPathHolder.getContextPath(), uri);

        String serviceAppName = urlParser.getServiceAppName();
        OpenApiScope category = OpenApiScope.getByName(serviceAppName);

        if (Objects.isNull(category)) {
            throw new NotFoundException("Not found category - uri : " + uri + ", byName : " + serviceAppName);
        }

        return category;
    }

    private User getRequestUser(HttpServletRequest request, JoinPoint joinPoint, OpenApi2ApiType type) {
        if (OpenApi2ApiType.USER.equals(type)) {
            MethodSignature signature = (MethodSignature) joinPoint.getSignature();
            Object[] parameterValues = joinPoint.getArgs();
            String[] parameterNames = signature.getParameterNames();

            // The argument is matched by parameter name ("tokenUser", ignoring case), not by type.
            // A TokenUser parameter with another name therefore ends in the NotFoundException
            // below.
            for (int i = 0; i < parameterValues.length; i++) {
                if (parameterNames[i].equalsIgnoreCase("tokenUser")) {
                    TokenUser tokenUser = (TokenUser) parameterValues[i];
                    return userService.get(tokenUser.getId());
                }
            }

            throw new NotFoundException("Not found tokenCompanyId - uri : " + getRequest().getRequestURI());
        } else {
            // Server-type calls name the acting user through the accountId query parameter, which
            // every CompanyServerV1Controller method takes. A missing or non-numeric value makes
            // parseLong throw NumberFormatException, which neither advice catches.
            Long userId = Long.parseLong(request.getParameter("accountId"));
            return userService.get(userId);
        }
    }

    private String getClientId(HttpServletRequest request) {
        // The raw token is read from the request by WebUtils and looked up through OAuthService. A
        // missing token and an unknown token each raise NotFoundException.
        String token = WebUtils.getAccessToken(request);
        if (token == null) {
            throw new NotFoundException("access token is null");
        }

        AccessToken accessToken = oAuthService.findAccessToken(token);
        if (accessToken == null) {
            throw new NotFoundException("Not found access token");
        }

        return accessToken.getClientId();
    }

    private HttpServletRequest getRequest() {
        // RequestContextHolder exposes the request bound to the current thread, so this only works
        // while a servlet request is being handled.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

}
