package com.evladex.go.core.openapi2.service;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The user an OpenAPI 2 call is made for (the token's user or the server API's accountId) and
 * what he may do: read within his site, administer his site as site admin, anything as system
 * admin.
 */
@Service
@RequiredArgsConstructor
public class OpenApiRequesterService {

	private final UserService userService;

	/**
	 * The requester, an active user.
	 *
	 * @throws UnauthorizedException when there is none
	 */
	public User getRequester(Long accountId) {
		User user = accountId == null ? null : userService.get(accountId);
		if (user == null || user.isNotActiveUser()) {
			throw new UnauthorizedException("unknown or inactive requester: " + accountId);
		}
		return user;
	}

	public boolean isSystemAdmin(User user) {
		return user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN);
	}

	/** The requester is a system admin. */
	public User checkSystemAdmin(Long accountId) {
		User user = getRequester(accountId);
		if (!isSystemAdmin(user)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}

	/** The requester is of the site, or a system admin. */
	public User checkSameCompany(Long accountId, Long companyId) {
		User user = getRequester(accountId);
		if (!isSystemAdmin(user) && !user.getCompanyId().equals(companyId)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}

	/** The requester is the site's admin, or a system admin. */
	public User checkSiteAdmin(Long accountId, Long companyId) {
		User user = checkSameCompany(accountId, companyId);
		if (!isSystemAdmin(user) && !user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}
}
