/*
 * Fills controller parameters of type PageParamModel from request parameters. The model starts
 * from the values of a @PageParamDefault annotation on the parameter when one is present, and
 * otherwise from the no-argument constructor's defaults. ParameterMapper then copies the request's
 * parameters onto it and returns the result as the argument.
 */
package com.evladex.go.config.servlet.resolver;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.ParameterMapper;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class PageParamModelResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterType() != null && parameter.getParameterType().equals(PageParamModel.class);
    }

    /**
     * The annotation is read from the controller parameter itself, so each handler can declare its
     * own paging defaults.
     */
    private PageParamModel createPageParamInstance(MethodParameter parameter) {
        PageParamDefault defaultValue = parameter.getParameterAnnotation(PageParamDefault.class);
        if (defaultValue != null) {
            return new PageParamModel(defaultValue);
        } else {
            return new PageParamModel();
        }
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        PageParamModel model = createPageParamInstance(parameter);
        // Request values are applied on top of the defaults, so any parameter the request omits
        // keeps its default.
        return ParameterMapper.requestParameterToObject(webRequest, model);
    }

}
