/*
 * Supplies controller parameters of type GoClientInfo, built from the current servlet request and
 * the session user provided by the injected SessionContext. Spring MVC calls supportsParameter
 * first and calls resolveArgument only for parameters it accepted.
 */
package com.evladex.go.config.servlet.resolver;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.session.SessionContext;

import javax.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@RequiredArgsConstructor
@Component
public class GoClientInfoResolver implements HandlerMethodArgumentResolver {

    @NonNull
    private final SessionContext sessionContext;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Exact class match, so parameters declared as a subtype or supertype of GoClientInfo are
        // not handled here.
        return parameter.getParameterType() != null && parameter.getParameterType().equals(GoClientInfo.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        // The cast assumes a servlet request; any other native request type would raise
        // ClassCastException.
        return new GoClientInfo(HttpServletRequest.class.cast(webRequest.getNativeRequest()), sessionContext.getSessionUser());
    }
}
