package com.evladex.go.store.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;

/**
 * Who may register, cancel and configure store products: the company's site admins and the
 * system admins.
 */
@Service
public class StoreAdminService {

	@Autowired
	private UserService userService;

	public boolean isStoreAdmin(Long userId) {
		User user = userService.get(userId);
		return userService.hasRole(user, Constants.ROLE_NAME_DOMAIN_ADMIN) || userService.hasRole(user, Constants.ROLE_NAME_SYSTEM_ADMIN);
	}
}
