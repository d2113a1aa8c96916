/*
 * Checks most requests against the general IP policy. Static resource paths, error paths and
 * favicon requests always pass. Otherwise the request passes if its client IP is allowed or its
 * URI is an allowed external link, and any other request gets the parent's 403 response.
 * Allowed-link and forbidden cases are logged at info level with URI and IP.
 */
package com.evladex.go.config.servlet.filter;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.service.WebAccessService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 일반 access 에 대한 필터.
 * 정책에 따라 허용된 IP 가 아닌 경우 403 Forbidden 에러 처리.
 */
public class WebAccessFilter extends ForbiddenResponsableFilter {

    private static final Logger log = LoggerFactory.getLogger(WebAccessFilter.class);

    /**
     * Matched as plain prefixes of servlet path plus path info, e.g. "/resources/js/app.js" is let
     * through without any IP check.
     */
    private static final String [] resourceURIs = {"/resources/images", "/resources/css", "/resources/js", "/error/"};

    private WebAccessService webAccessService;

    @Override
    protected void initFilterBean() throws ServletException {
        super.initFilterBean();
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        this.webAccessService = wac.getBean(WebAccessService.class);
    }

    @Override
    protected void doFilterInternal(
        HttpServletRequest request,
        HttpServletResponse response,
        FilterChain filterChain)
        throws ServletException, IOException {
        if(log.isDebugEnabled()) {
            log.debug("Check Remote IP::{} ", WebUtil.getClientIp(request));
        }

        // Order matters: resource paths skip the IP lookup entirely, and the external-link check
        // runs only for IPs that are not allowed.
        if (ignoreResources(request)) {
            filterChain.doFilter(request, response);
        } else if (webAccessService.isAccessAllowIp(WebUtil.getClientIp(request))) {
            filterChain.doFilter(request, response);
        } else if (webAccessService.isAllowedExternalLink(request.getRequestURI())) {
            log.info("Allowed external link(" + request.getRequestURI() + "), IP Address : " + WebUtil.getClientIp(request));
            filterChain.doFilter(request, response);
        } else {
            log.info("Forbidden access(" + request.getRequestURI() + "), IP Address : " + WebUtil.getClientIp(request));
            responseForbidden(request, response);
        }
    }

    private boolean ignoreResources(HttpServletRequest request){
        String requestPath = getPathWithinApplication(request);

        // The favicon test does not use resourceURI, so a favicon path returns true on the first
        // pass through the loop.
        for (String resourceURI : resourceURIs) {
            if (requestPath.startsWith(resourceURI)) {
                return true;
            }
            if (ServletFilterHelper.isFaviconRequest(request)) {
                return true;
            }
        }

        return false;
    }

    private static String getPathWithinApplication(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // Null servlet path or path info count as empty, e.g. servlet path "/resources" plus path
        // info "/css/a.css" gives "/resources/css/a.css".
        return (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
    }
}
