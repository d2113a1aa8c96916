/*
 * Gives controllers shared access to the current session: the user, the user and company ids, the
 * locale, the client IP and the servlet context path. Each value is read through the injected
 * SessionContext on every call, so nothing is cached between requests. With no session user, the
 * id helpers return null and the locale helpers fall back to other sources.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.session.SessionContext;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.WebApplicationContext;

public class BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseController.class);

    @Autowired
    SessionContext sessionContext;

    @Autowired
    WebApplicationContext appContext;

    /**
     * MIME type strings for subclasses that set response types by hand.
     */
    protected class ContentType {
        public static final String JSON = "application/json";
        public static final String XML = "application/xml";
        public static final String CSV = "text/csv";
        public static final String TEXT = "text/plain";
    }

    protected Long getSessionUserId() {
        SessionUser sessionUser = getSessionUser();
        if (sessionUser == null) {
            return null;
        }
        return sessionUser.getId();
    }

    protected Long getSessionCompanyId() {
        SessionUser sessionUser = getSessionUser();
        if (sessionUser == null) {
            return null;
        }
        return sessionUser.getCompanyId();
    }

    /**
     * 사용자에 설정한 locale 을 찾는다.
     */
    protected String getSessionUserLocale() {
        SessionUser sessionUser = getSessionUser();
        if (sessionUser == null) {
            // Without a user, the locale bound to the current thread is used, e.g. Locale.KOREA
            // yields "ko_KR".
            return LocaleContextHolder.getLocale().toString();
        }
        return sessionUser.getLocale();
    }

    /**
     * 세션에 저장된 locale 을 찾는다.
     * 세션에 locale 이 없으면 getSessionUserLocale을 사용한다.
     */
    protected String getSessionLocale() {
        // Lookup order is the session-stored locale, then the user's locale, then the thread
        // locale.
        Locale shiroSessionLocale = sessionContext.getShiroSessionLocale();
        if (shiroSessionLocale == null) {
            return getSessionUserLocale();
        }
        return shiroSessionLocale.toString();
    }

    protected SessionUser getSessionUser() {
        SessionUser sessionUser = sessionContext.getSessionUser();
        if (sessionUser == null) {
            // A missing user is only logged at debug level; null is returned, not thrown.
            log.debug("sessionUser is null");
        }
        return sessionUser;
    }

    protected String getContextPath() {
        return appContext.getServletContext().getContextPath();
    }

    /**
     * 클라이언트 ip 반환.
     *
     * @return ip
     */
    protected String getClientIp() {
        return sessionContext.getClientIp();
    }
}
