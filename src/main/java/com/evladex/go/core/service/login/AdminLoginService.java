package com.evladex.go.core.service.login;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.service.UserService;

/**
 * The admin side's session checks: whether an admin is a system admin, and signing out.
 */
@Service
public class AdminLoginService {

	@Autowired
	private UserService userService;

	@Autowired
	private UserLoginService userLoginService;

	public boolean isSystemAdmin(Long userId) {
		return userId != null && userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN);
	}

	public void logout() {
		userLoginService.logout();
	}
}
