/*
 * Records a user's login once per session, on the first request that passes this filter after
 * login. That request sets the session's `loginConfirmed` flag. It then updates the user's login
 * info and adds a success history entry, unless the request carries a non-empty GO-Keep header.
 * The request is allowed on every path. Beans are fetched from the Spring context on refresh.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.login.LoginHistoryManager;
import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.converter.HttpMessageNotWritableException;

@Slf4j
public class LoginConfirmFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {


    @Autowired
    private ApplicationContext context;
    private UserService userService;
    private LoginHistoryManager loginHistoryManager;
    private SessionContext sessionContext;

    /**
     * Looks up the required beans from the application context once it has been refreshed.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // One-time lookup; `sessionContext` is null until the first refresh event.
        if (userService == null) {
            userService = context.getBean(UserService.class);
            loginHistoryManager = context.getBean(LoginHistoryManager.class);
            sessionContext = context.getBean(SessionContext.class);
        }
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        HttpServletRequest req = (HttpServletRequest) request;

        boolean loginConfirmed = sessionContext.isLoginConfirmed();
        log.debug("loginConfirmed: {}", loginConfirmed);
        // Once the flag is set, every later request in the session returns here without recording
        // anything.
        if (loginConfirmed) {
            return true;
        } else {
            log.debug("mark loginConfirmed");
            // The flag is set before the GO-Keep check, so a first request carrying that header
            // also prevents any later request from recording the login.
            sessionContext.setLoginConfirmed(true);
        }

        // requests carrying the GO-Keep header are not recorded as a login
        String goKeep = req.getHeader("GO-Keep");
        if (!StringUtil.isEmpty(goKeep)) {
            return true;
        }

        // Loads the user by the session user id and calls `getId` on the result, so a logged-in
        // session user is required.
        User user = userService.get(sessionContext.getSessionUserId());
        userService.updateLoginInfo(user.getId());
        // The session id is cast to `String` for the history entry, so the session id must be a
        // string.
        loginHistoryManager.addSuccessHistory(req, user, (String) sessionContext.getSessionId(), SiteType.USER);

        return true;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws HttpMessageNotWritableException, IOException {
        // Returning true lets the chain continue even on the denied path.
        return true;
    }
}
