/*
 * Keeps one attribute map per thread for SimpleUserSession; a map stays until removed, so a pooled
 * thread can carry it into a later request.
 */
package com.evladex.go.session;

import java.util.Map;

class UserSessionHolder {

    private static ThreadLocal<Map<String, Object>> userSessionHolder = new ThreadLocal<>();

    public static Map<String, Object> get() {
        return userSessionHolder.get();
    }

    public static void set(Map<String, Object> attributes) {
        userSessionHolder.set(attributes);
    }

    public static void remove() {
        userSessionHolder.remove();
    }
}
