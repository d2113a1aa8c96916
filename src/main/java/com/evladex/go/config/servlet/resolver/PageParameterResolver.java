/*
 * Resolves controller parameters declared as Spring Data Pageable. It builds a PageParamModel with
 * defaults from @PageParamDefault when present, overlays the request parameters through
 * ParameterMapper, and returns the model's Pageable. This shares the defaulting and mapping steps
 * of PageParamModelResolver but hands the controller only the derived Pageable.
 */
package com.evladex.go.config.servlet.resolver;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.ParameterMapper;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class PageParameterResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterType() != null && parameter.getParameterType().equals(Pageable.class);
    }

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
        // Cast back so that the Pageable can be derived from the mapped model.
        model = (PageParamModel) ParameterMapper.requestParameterToObject(webRequest, model);

        // The Pageable reflects both the annotation defaults and any request overrides applied
        // just above.
        return model.getPageable();
    }

}
