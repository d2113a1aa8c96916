/*
 * Holds path checks shared by the servlet filters in this package; at present a test for favicon
 * requests.
 */
package com.evladex.go.config.servlet.filter;

import javax.servlet.http.HttpServletRequest;

public class ServletFilterHelper {

    /**
     * favicon 요청 여부
     * 1. /resources/images/favicon/
     * 2. /thumb/attach/favicon/
     * 3. /favicon.ico
     * 로 시작하는 요청
     *
     * @param request HttpServletRequest
     * @return boolean
     */
    static boolean isFaviconRequest(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // Null parts count as empty, e.g. servlet path "/favicon.ico" with no path info matches
        // the third prefix.
        String path = (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
        return path.startsWith("/resources/images/favicon/")
            || path.startsWith("/thumb/attach/favicon/")
            || path.startsWith("/favicon.ico");
    }
}
