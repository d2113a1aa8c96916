/*
 * Adds two per-request values, the login email and the Shiro session id, to the logback MDC on top
 * of what the logback base filter inserts, so every log line written while the request runs can
 * carry them. Values are put before the chain runs and removed in a finally block afterwards.
 */
package com.evladex.go.config.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.slf4j.MDC;

/**
 * 로깅의 요청별 구분을 위하여 logger 의 MappedDiagnosticContext(MDC)에 값을 넣어주는 서블릿 필터.
 *
 * @see ch.qos.logback.classic.helpers.MDCInsertingServletFilter
 */
public class MDCInsertingServletFilter extends ch.qos.logback.classic.helpers.MDCInsertingServletFilter {

    public static final String ATTRIBUTE_EMAIL = "attr.email";

    public static final String SESSION_ID = "session.id";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Inserted before super.doFilter, so log lines from the base filter and from everything
        // after it in the chain already see them.
        insertMDC(request);
        try {
            super.doFilter(request, response, chain);
        } finally {
            // Runs in finally, even after an exception, so a pooled thread does not carry one
            // request's email and session id into the next request.
            cleanupMDC();
        }
    }

    /**
     * MDC (DiagnosticContext)에 request 별 정보를 추가해 준다.
     * <ul>
     *     <li>attr.email:: request 별 로그인 이메일</li>
     *     <li>session.id:: request 별 세션 ID</li>
     * </ul>
     *
     * @param request ServletRequest
     */
    private void insertMDC(ServletRequest request) {
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpServletRequest = (HttpServletRequest) request;

            Object emailObj = httpServletRequest.getAttribute("email");
            // "-" stands in when no "email" attribute is set at this point in the chain.
            String email = emailObj == null ? "-" : (String) emailObj;
            MDC.put(ATTRIBUTE_EMAIL, email);

            // getSession(false) never creates a session; with none, "-" is logged.
            Session session = SecurityUtils.getSubject().getSession(false);
            String sessionId = session == null ? "-" : (String) session.getId();
            MDC.put(SESSION_ID, sessionId);
        }
    }

    /**
     * 처리된 request 의 DiagnosticContext(MDC) 값 삭제한다.
     */
    private void cleanupMDC() {
        MDC.remove(ATTRIBUTE_EMAIL);
        MDC.remove(SESSION_ID);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
