/*
 * Builds and saves one LoginHistory row for each sign-in attempt. Both public methods start from
 * newHistory, which fills in the company, login id, site, client IP and agent name from the
 * request. A success then adds the user id, the success flag and the session id. A failure adds
 * the user id only when the account is known, and leaves the success flag and session id unset.
 */
package com.evladex.go.core.service.login;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.domain.LoginHistory;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.repository.LoginHistoryRepository;

/**
 * Records sign-in attempts.
 */
@Component
@Transactional
public class LoginHistoryManager {

	@Autowired
	private LoginHistoryRepository loginHistoryRepository;

	/**
	 * Takes the company and login id from the user itself, so the caller must pass a non-null
	 * user.
	 */
	public void addSuccessHistory(HttpServletRequest request, User user, String sessionId, SiteType siteType) {
		LoginHistory history = newHistory(request, user.getCompanyId(), user.getLoginId(), siteType);
		history.setUserId(user.getId());
		history.setSuccess(true);
		history.setSessionId(sessionId);
		loginHistoryRepository.save(history);
	}

	public void addFailHistory(HttpServletRequest request, Long companyId, String loginId, User user, SiteType siteType) {
		LoginHistory history = newHistory(request, companyId, loginId, siteType);
		// The user is null when the login id named no account, so failed attempts on unknown ids
		// are still recorded.
		history.setUserId(user == null ? null : user.getId());
		loginHistoryRepository.save(history);
	}

	private LoginHistory newHistory(HttpServletRequest request, Long companyId, String loginId, SiteType siteType) {
		LoginHistory history = new LoginHistory();
		history.setCompanyId(companyId);
		history.setLoginId(loginId);
		history.setSiteType(siteType);
		history.setIp(WebUtil.getClientIp(request));
		history.setAgent(ClientType.from(request).getAgentName());
		return history;
	}
}
