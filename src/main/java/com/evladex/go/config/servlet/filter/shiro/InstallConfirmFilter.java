/*
 * Keeps requests consistent with the install state. Before installation only URIs whose first
 * segment after the context root is "install" pass; after installation those are blocked and all
 * others pass. `hasInstallUrl` and `getResource` extract and test that segment. Denied API
 * requests get a JSON 403 with the "common.bad.request" message. Other denied requests are
 * redirected to the license page or the root, depending on install state. Beans are fetched on the
 * context refresh event.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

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

@Slf4j
public class InstallConfirmFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {


    @Autowired
    private ApplicationContext context;

    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private MessageSourceHelper messageSourceHelper;
    private SystemService systemService;
    private SessionContext sessionContext;

    /**
     * Looks up the required beans from the application context once it has been refreshed.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The lookup runs once; `systemService` is null until the first refresh event.
        if (systemService == null) {
            systemService = context.getBean(SystemService.class);
            sessionContext = context.getBean(SessionContext.class);
            messageSourceHelper = context.getBean(MessageSourceHelper.class);
        }
    }

    /**
     * `installed()` decides which way the install check must go: installed with an install URI is
     * denied, not installed without one is denied, and the other two cases pass.
     */
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest r = (HttpServletRequest) request;
        String contextRoot = ContextPathHolder.getContextPath();
        if (systemService.installed()) {
            if (hasInstallUrl(contextRoot, r.getRequestURI())) {
                return false;
            }
        } else {
            if (!hasInstallUrl(contextRoot, r.getRequestURI())) {
                return false;
            }
        }

        return true;

    }

    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
        if (WebUtil.isApiRequest(request)) {
            Response errorResponse = new Response();
            errorResponse.setCode(HttpStatus.FORBIDDEN.value());
            // The same key serves as the localized message and as the exception name in the body.
            errorResponse.setMessage(messageSourceHelper.getMessage("common.bad.request"));
            errorResponse.setResultExceptionName("common.bad.request");

            ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
            outputMessage.setStatusCode(HttpStatus.FORBIDDEN);

            mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
            log.debug("response forbidden.");
        } else {
            // The install state is read again to pick the target; contextRelative false sends the
            // path as written, without adding the context path.
            if (!systemService.installed()) {
                WebUtils.issueRedirect(request, response, "/install/readLicense.do", null, false);
            } else {
                WebUtils.issueRedirect(request, response, "/", null, false);
            }
            log.debug("redirect: {}", "/install/readLicense.do");
        }
        return false;
    }

    private boolean hasInstallUrl(String contextRoot, String uri) {
        // With context root `/go` the prefix is `/go/`; a URI such as `/go/install/step1` yields
        // the segment "install" and matches. A URI outside the prefix leaves the resource null,
        // which never matches.
        String validApp = contextRoot + "/";
        String resource = null;

        if (uri.startsWith(validApp)) {
            resource = getResource(validApp, uri);
        }

        if ("install".equals(resource)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the text between the prefix and the next slash, or the rest of the string if there
     * is no slash. For prefix `/go/`, `/go/install` gives "install" and `/go/installer/a` gives
     * "installer", which does not match. `/go//x` has its slash right at the prefix end, so the
     * result is null.
     */
    private String getResource(String prefix, String src) {
        String resource = null;
        int start = prefix.length();
        int end = src.indexOf('/', prefix.length());

        if (end > start) {
            resource = src.substring(start, end);
        } else if (end < 0) {
            resource = src.substring(start);
        }

        return resource;
    }
}
