/*
 * Supplies TokenUser controller parameters from the "oAuthClaim" request attribute, which
 * OpenApi2Interceptor sets only after verifying a user token. Without that attribute the argument
 * is null, for example on server-token calls or swagger paths. A claim that is not a user claim
 * also yields null. Otherwise the user is looked up by the claim's email and wrapped in a
 * TokenUser.
 */
package com.evladex.go.config.servlet.resolver.openapi2;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.evladex.go.oauth.model.OAuthClaimModel;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@AllArgsConstructor
@Component
public class TokenUserResolver implements HandlerMethodArgumentResolver {

    /**
     * Assigned through the Lombok-generated constructor and used only to look up the claim's user.
     */
    private final UserService userService;

    /**
     * Whether the given {@linkplain MethodParameter method parameter} is
     * supported by this resolver.
     *
     * @param methodParameter the method parameter to check
     * @return {@code true} if this resolver supports the supplied parameter;
     * {@code false} otherwise
     */
    @Override
    public boolean supportsParameter(MethodParameter methodParameter) {
        Class<?> parameterType = methodParameter.getParameterType();
        // Calling equals on the class literal makes a null parameter type simply return false.
        return TokenUser.class.equals(parameterType);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        HttpServletRequest request = (HttpServletRequest) webRequest.getNativeRequest();
        Object oauthClaimObj = request.getAttribute("oAuthClaim");
        if(oauthClaimObj == null){
            return null;
        }
        // Throws ClassCastException if the attribute holds something other than an
        // OAuthClaimModel.
        OAuthClaimModel authClaimModel = OAuthClaimModel.class.cast(oauthClaimObj);
        TokenUser tokenUser = null;
        // Stays null for claims that do not represent a user, so controllers must allow a null
        // TokenUser.
        if(authClaimModel.isUserClaim()){
            User user = userService.getByEmail(authClaimModel.getEmail());
            tokenUser = new TokenUser(user);
        }
        return tokenUser;
    }
}
