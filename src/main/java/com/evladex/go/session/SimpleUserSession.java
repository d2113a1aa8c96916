/*
 * Keeps per-user attributes as one map per Shiro session, stored in a Spring cache region keyed by
 * the session id and mirrored in a thread-local to skip repeat cache lookups. Each map records its
 * owning session id, so a thread-local map left over from another session is ignored and the cache
 * is consulted instead. init must run after setDefaultWebSessionManager for the eviction listener
 * to be registered; without a manager, this class never evicts entries.
 */
package com.evladex.go.session;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;
import org.apache.shiro.session.SessionListenerAdapter;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class SimpleUserSession implements UserSession {

    private final static String KEY_LABEL_SHARED_ATTRIBUTES = "SharedAttributes";
    private final static String KEY_LABEL_SHIRO_SESSION_ID = "shiro-session-id";
    private final String cacheRegionName;
    private final CacheManager cacheManager;
    private DefaultWebSessionManager sessionManager;

    private Cache cache;

    public SimpleUserSession(CacheManager cacheManager, String cacheRegionName) {
        this.cacheManager = cacheManager;
        this.cacheRegionName = cacheRegionName;
    }

    public void setDefaultWebSessionManager(DefaultWebSessionManager defaultWebSessionManager) {
        this.sessionManager = defaultWebSessionManager;
    }

    @PostConstruct
    public void init() {
        initCacheWithRegionName();
        registerSessionExpirationListener();
    }

    private void initCacheWithRegionName() {
        cache = cacheManager.getCache(cacheRegionName);
    }

    private void registerSessionExpirationListener() {
        if (sessionManager == null) {
            return;
        }

        // Both callbacks clear the thread-local of whichever thread runs the callback and drop the
        // session's cached map.
        SessionListenerAdapter sessionListener = new SessionListenerAdapter() {
            @Override
            public void onExpiration(Session session) {
                UserSessionHolder.remove();
                cache.evict(session.getId());
            }

            @Override
            public void onStop(Session session) {
                UserSessionHolder.remove();
                cache.evict(session.getId());
            }
        };

        // Evict the cached attributes when the Shiro session expires or stops.
        Collection<SessionListener> listeners = sessionManager.getSessionListeners();
        listeners.add(sessionListener);
    }

    @Override
    public Object get(String key) {
        final Map<String, Object> attributes = getMapAttributes();
        // Null when nothing has yet been set for the current session.
        if (attributes == null) return null;

        return attributes.get(key);
    }

    private Map<String, Object> getMapAttributes() {

        Map<String, Object> mapAttributes = UserSessionHolder.get();

        if (mapAttributes != null) {
            // Every map written by set carries the session-id key, so the lookup inside this check
            // is non-null for such maps.
            if (validateCurrentShiroSessionAttachedTo(mapAttributes)) {
                return mapAttributes;
            }
        }

        Cache.ValueWrapper valueWrapper = cache.get(getShiroSessionId());
        if (valueWrapper == null) {
            return null;
        }

        mapAttributes = (Map<String, Object>) valueWrapper.get();

        // Pins the map on this thread so later calls skip the cache until the session changes.
        UserSessionHolder.set(mapAttributes);

        return mapAttributes;
    }

    private boolean validateCurrentShiroSessionAttachedTo(Map<String, Object> mapAttributes) {
        return mapAttributes.get(KEY_LABEL_SHIRO_SESSION_ID).equals(getShiroSessionId());
    }

    private Serializable getShiroSessionId() {
        // getSession(true) creates a session if none exists, so an id is available even for an
        // anonymous subject.
        return SecurityUtils.getSubject().getSession(true).getId();
    }

    @Override
    public void set(String key, Object value) {
        Map<String, Object> mapAttributes = getMapAttributes();
        if (mapAttributes == null)
            mapAttributes = Maps.newConcurrentMap();

        // A null value is skipped rather than stored, since the concurrent map rejects nulls, and
        // it leaves any existing entry for the key in place.
        if (value != null)
            mapAttributes.put(key, value);

        markCurrentShiroSessionAttachedTo(mapAttributes);

        // Re-put after every change so the cache holds the updated map even if it keeps copies.
        cache.put(getShiroSessionId(), mapAttributes);

        UserSessionHolder.set(mapAttributes);
    }

    private void markCurrentShiroSessionAttachedTo(Map<String, Object> mapAttributes) {
        mapAttributes.put(KEY_LABEL_SHIRO_SESSION_ID, getShiroSessionId());
    }

    @Override
    public SharedAttributes getSharedAttributes() {
        return (SharedAttributes) get(KEY_LABEL_SHARED_ATTRIBUTES);
    }

    @Override
    public void setSharedAttributes(SharedAttributes sharedAttributes) {
        set(KEY_LABEL_SHARED_ATTRIBUTES, sharedAttributes);
    }

}
