/*
 * Blocks requests to applications or client agents that `WebAccessService` reports as not allowed.
 * `isAccessAllowed` gathers the context path, the mobile-rendering flag and the Referer path, then
 * runs the app check and the agent check in order; the first failure denies the request.
 * `onAccessDenied` answers API requests with a localized JSON 403 and other requests with a bare
 * 403. Both services are fetched from the Spring context on refresh, so they are null before that
 * event.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.WebAccessService;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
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

public class GoServiceAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {


    @Autowired
    private ApplicationContext context;

    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private WebAccessService webAccessService;

    /**
     * Taken from the context on refresh, not injected; it supplies the localized message in the
     * JSON error body.
     */
    protected MessageSourceHelper messageSourceHelper;

    /**
     * Looks up the required beans from the application context once it has been refreshed.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Guarded by the null check so the beans are looked up only on the first refresh event.
        if (webAccessService == null) {
            webAccessService = context.getBean(WebAccessService.class);
            messageSourceHelper = context.getBean(MessageSourceHelper.class);
        }
    }

    /**
     * 접근 허용하는 서비스인지 판단하는 filter
     * 1. 접근하려는 서비스가 사용이 차단된 것인지 판단
     * 2. 접근하려는 서비스가 Agent가 차단된 것인지 판단
     */
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // The cast assumes an HTTP request; any other type would throw here.
        HttpServletRequest r = (HttpServletRequest) request;
        String contextRoot = ContextPathHolder.getContextPath();
        boolean isMobile = webAccessService.isMobileVersionRendering(r);
        // Starts empty so that a missing or unparsable Referer reaches the app check as an empty
        // string, never null.
        String referer = "";
        try {
            // Keeps only the path of the Referer URL, dropping scheme, host and query, so
            // `/go/home?a=1` from another host becomes `/go/home`.
            referer = new URL(r.getHeader("Referer")).getPath();
        } catch (Exception e) {
            // missing or malformed Referer leaves the referer empty
        }
        // The app check sees the context root, the full request URI, the referer path and the
        // mobile flag; the agent check sees only the client type and URI.
        if (!webAccessService.isAccessAllowApp(contextRoot, r.getRequestURI(), referer, isMobile)) {
            return false;
        }
        if (!webAccessService.isAccessAllowAgent(ClientType.from(r), r.getRequestURI())) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {

        // The API body carries the exception name and a localized message rather than an exception
        // object.
        if (WebUtil.isApiRequest(request)) {
            ExceptionMessageKey exceptionMessage = ExceptionMessageKey.UNAUTHORIZED;
            Response errorResponse = new Response();
            errorResponse.setCode(HttpStatus.FORBIDDEN.value());
            errorResponse.setResultExceptionName(exceptionMessage.getName());
            String message = messageSourceHelper.getMessage(exceptionMessage.getMessageKey());
            errorResponse.setMessage(message);

            ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
            // The status is set before the converter writes, because writing commits the response.
            outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

            mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
        } else {
            WebUtils.toHttp(response).sendError(HttpServletResponse.SC_FORBIDDEN);
        }

        // Returning false stops the filter chain after the 403 has been written.
        return false;
    }
}
