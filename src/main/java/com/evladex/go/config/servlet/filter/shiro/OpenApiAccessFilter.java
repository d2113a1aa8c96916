/*
 * Admits an open API request only if the token that OpenApiTokenProvider resolves from it passes
 * validation. A failed validation records a ResultCode in a request attribute keyed by the
 * ResultCode class name. onAccessDenied turns that code into the JSON body's result code and
 * message and into the HTTP status. The provider is fetched from the Spring context on each
 * context refresh.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.openapi.ResultCode;
import com.evladex.go.openapi.component.OpenApiTokenProvider;
import com.evladex.go.openapi.exception.InvalidTokenException;
import com.evladex.go.openapi.exception.TokenExpiredException;
import com.evladex.go.openapi.model.Response;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

public class OpenApiAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {
    @Autowired private ApplicationContext context;
    @Autowired private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private OpenApiTokenProvider provider;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        provider = context.getBean(OpenApiTokenProvider.class);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        String token = provider.resolveToken((HttpServletRequest)request);
        // Only TokenExpiredException and InvalidTokenException are caught, and any other exception
        // from validateToken propagates out of the filter.
        try {
            provider.validateToken(token);
            return true;
        } catch (TokenExpiredException e) {
            // An expired token maps to EXPIRED_DATE and an invalid one to UNAUTHENTICATED, and
            // both results deny access.
            request.setAttribute(ResultCode.class.getName(), ResultCode.EXPIRED_DATE);
        } catch (InvalidTokenException e) {
            request.setAttribute(ResultCode.class.getName(), ResultCode.UNAUTHENTICATED);
        }
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
        Object resultCodeObj = request.getAttribute(ResultCode.class.getName());
        // UNAUTHENTICATED is used whenever the request carries no recorded code.
        ResultCode resultCode = ResultCode.UNAUTHENTICATED;
        if(resultCodeObj!=null) {
            resultCode = (ResultCode)resultCodeObj;
        }
        Response errorResponse = new Response();
        errorResponse.setResultCode(resultCode.getResultCode());
        errorResponse.setMessage(resultCode.getMessage());
        ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse)response);
        // The HTTP status comes from the result code, so an expired token and an invalid one can
        // be answered with different statuses.
        outputMessage.setStatusCode(resultCode.getHttpStatus());
        mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
        return false;
    }
}
