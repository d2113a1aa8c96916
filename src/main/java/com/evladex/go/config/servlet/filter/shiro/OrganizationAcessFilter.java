/*
 * Admits a request only when the session user has organization use enabled. A denied API request
 * gets a 403 JSON Response carrying an UnauthorizedException. Any other denied request gets a
 * plain 403 through sendError. SessionContext is fetched once, on the first context refresh.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

public class OrganizationAcessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    @Autowired private ApplicationContext context;
    @Autowired private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private SessionContext sessionContext;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The null check means only the first refresh event performs the lookup.
        if(sessionContext==null) {
            sessionContext = context.getBean(SessionContext.class);
        }
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // The decision rests only on the session user's isUseOrg flag, and neither the request nor
        // mappedValue is examined.
        return sessionContext.getSessionUser().isUseOrg();
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
        // API callers get the same JSON 403 shape that OTPAccessFilter uses. Page requests get the
        // container's 403 error rather than a redirect.
        if(WebUtil.isApiRequest(request)) {
            Response errorResponse = new Response();
            errorResponse.setCode(HttpServletResponse.SC_FORBIDDEN);
            errorResponse.setResult(new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED));
            ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse)response);
            outputMessage.setStatusCode(HttpStatus.FORBIDDEN);
            mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
        } else {
            // sendError hands the response to the container's error handling, and returning false
            // keeps the chain from continuing.
            WebUtils.toHttp(response).sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        return false;
    }
}
