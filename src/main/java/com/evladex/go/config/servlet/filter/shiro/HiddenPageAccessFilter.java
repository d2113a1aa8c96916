/*
 * Lets a request through only once the session has passed the hidden page, as flagged in
 * `SessionContext`. Otherwise it redirects to the hidden-page login, using a URL built by
 * `ShiroFilterHelper`. Its beans are fetched from the Spring context on refresh, and
 * `isAccessAllowed` uses only `sessionContext`.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.service.ConfigManager;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.converter.HttpMessageNotWritableException;

@Slf4j
public class HiddenPageAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    @Autowired
    private ApplicationContext context;

    private MessageSourceHelper messageSourceHelper;
    private UserService userService;
    private ConfigManager configManager;
    private SessionContext sessionContext;

    /**
     * Looks up the required beans from the application context once it has been refreshed.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The null check keeps the lookup to the first refresh event; before it, `sessionContext`
        // is null and `isAccessAllowed` would fail.
        if (userService == null) {
            userService = context.getBean(UserService.class);
            configManager = context.getBean(ConfigManager.class);
            sessionContext = context.getBean(SessionContext.class);
            messageSourceHelper = context.getBean(MessageSourceHelper.class);
        }
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest req = (HttpServletRequest) request;
        if (log.isDebugEnabled()) {
            log.debug("sessionId: " + sessionContext.getSessionId());
        }
        // The session flag alone decides; nothing in the request is examined.
        if (sessionContext.isPassedHiddenPage()) {
            log.debug("passedHiddenPage: {}", true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
        // `ShiroFilterHelper` builds the redirect target from the current request and the
        // hidden-page login path.
        String redirectUrl = ShiroFilterHelper.generateRedirectUrl((HttpServletRequest) request, "/hiddenPageLogin");
        WebUtils.issueRedirect(request, response, redirectUrl);
        log.debug("redirect: {}", "/hiddenPageLogin");
        // Returning false ends the chain after the redirect has been issued.
        return false;
    }
}
