/*
 * Shiro access filter that admits Alliance System API requests only when the feature is switched
 * on in configuration and the client IP is in the configured list, with one exact path exempt from
 * both checks. The ConfigProvider is looked up from the Spring context when the context is
 * refreshed, so that event must fire before any request is checked. Denied requests get a 401
 * status and a JSON Response body whose message says whether the feature is off or the IP is not
 * allowed.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.ConfigProvider;

import java.util.Arrays;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

/**
 *  Alliance System 접근 필터.
 */
public class AllianceSystemApiAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(AllianceSystemApiAccessFilter.class);

    @Autowired
    private ApplicationContext context;

    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    private ConfigProvider configProvider;

    /**
     * Compared with the whole request URI by exact equality, so a context path before it or a
     * trailing slash after it does not match.
     */
    private String PASS_API_PATH = "/doas/user";

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Runs on every refresh event, each time replacing the provider with the current bean.
        configProvider = context.getBean(ConfigProvider.class);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse response, Object mappedValue) throws Exception {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final String remoteIp = WebUtil.getClientIp(request);
        if (log.isDebugEnabled()) {
            log.debug("Check Remote IP::{} ", remoteIp);
        }
        // The exempt path skips both the feature flag and the IP check.
        if (isPassApiPath(request.getRequestURI())){
            return true;
        }
        // The flag is checked first, so the IP list is not read while the feature is off.
        return configProvider.getAllianceSystemConfig().isAllianceSystemOn() && isAllowIp(remoteIp);
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        final Response rs = new Response();
        final ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);

        rs.setCode(HttpServletResponse.SC_UNAUTHORIZED);
        outputMessage.setStatusCode(HttpStatus.UNAUTHORIZED);

        // Re-reads the flag only to pick the message; the exempt path never gets here, so denial
        // means either the flag is off or the IP is not listed.
        if(!configProvider.getAllianceSystemConfig().isAllianceSystemOn()) {
            log.info("Have not Alliance System license.");
            rs.setResult(new UnauthorizedException("Have not Alliance System license."));
        } else  {
            final String remoteIp = WebUtil.getClientIp((HttpServletRequest) request);
            log.info("Do not allow access to the Alliance System. IP: {}", remoteIp);
            rs.setResult(new UnauthorizedException("Do not allow access to the Alliance System. IP: " + remoteIp));
        }

        // The JSON body is written directly, and returning false stops the filter chain so the
        // request never reaches a controller.
        mappingJackson2Converter.write(rs, MediaType.APPLICATION_JSON, outputMessage);
        return false;
    }

    private boolean isAllowIp(String remoteIp) {
        // Exact string match against each configured IP, with no ranges or masks; an empty list
        // admits nothing.
        return Arrays.stream(configProvider.getAllianceSystemConfig().getAllianceSystemIps()).anyMatch(remoteIp::equals);
    }

    private boolean isPassApiPath(String requestUri) {
        return PASS_API_PATH.equals(requestUri);
    }

}
