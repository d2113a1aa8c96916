package com.evladex.go.core.session;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps which user each authenticated session belongs to. When a user may keep one session only,
 * a new sign-in restricts the user's older sessions: their next request signs them out.
 */
public class AuthenticatedSessionManager {

	private final Map<Serializable, Long> sessionUsers = new ConcurrentHashMap<>();
	private final Set<Serializable> restrictedSessions = ConcurrentHashMap.newKeySet();

	public synchronized void addSessionId(Serializable sessionId, Long userId, boolean restrictConcurrent) {
		if (restrictConcurrent) {
			sessionUsers.forEach((otherSessionId, otherUserId) -> {
				if (otherUserId.equals(userId) && !otherSessionId.equals(sessionId)) {
					restrictedSessions.add(otherSessionId);
				}
			});
		}
		sessionUsers.put(sessionId, userId);
		restrictedSessions.remove(sessionId);
	}

	public Long getSessionUserId(String sessionId) {
		return sessionId == null ? null : sessionUsers.get(sessionId);
	}

	public boolean isRestrictedSession(Serializable sessionId) {
		return sessionId != null && restrictedSessions.contains(sessionId);
	}

	public void removeSessionId(Serializable sessionId) {
		if (sessionId != null) {
			sessionUsers.remove(sessionId);
			restrictedSessions.remove(sessionId);
		}
	}
}
