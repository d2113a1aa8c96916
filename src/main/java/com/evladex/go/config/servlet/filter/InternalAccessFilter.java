/*
 * Lets a request through only when its client IP, as resolved by WebUtil.getClientIp, passes
 * WebAccessService.isInternalAccessAllowIp; any other request gets the shared 403 response. The
 * service bean is looked up in initFilterBean after the parent's setup.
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
 * 내부 접근 요청에 대한 필터.
 * 허용된 IP 가 아닌 경우 403 Forbidden 에러 처리.
 */
public class InternalAccessFilter extends ForbiddenResponsableFilter {

    private static final Logger logger = LoggerFactory.getLogger(InternalAccessFilter.class);

    private WebAccessService webAccessService;

    @Override
    protected void initFilterBean() throws ServletException {
        // Must run first so the parent fills the fields that responseForbidden uses.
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
        logger.debug("InternalAccessFilter Check Remote IP::{} ", WebUtil.getClientIp(request));

        // check allow ip address
        if (webAccessService.isInternalAccessAllowIp(WebUtil.getClientIp(request))) {
            filterChain.doFilter(request, response);
        } else {
            // Blocked requests go no further down the chain.
            responseForbidden(request, response);
        }
    }
}
