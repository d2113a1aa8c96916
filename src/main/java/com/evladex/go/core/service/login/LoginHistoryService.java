package com.evladex.go.core.service.login;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.repository.UserAccessLogRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * The sign-in records as the system admin clears them.
 */
@Service
public class LoginHistoryService {

	@Autowired
	private UserAccessLogRepository accessLogRepository;

	@Autowired
	private SessionContext sessionContext;

	/** Removes every sign-in record of the company; system admins only. */
	@Transactional
	public int deleteHistoryByCompany(Long companyId) {
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return accessLogRepository.deleteByCompany(companyId);
	}
}
