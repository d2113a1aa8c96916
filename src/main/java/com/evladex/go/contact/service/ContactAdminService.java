package com.evladex.go.contact.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.core.service.UserService;

/**
 * Who manages the company's shared address book: its site admins (and system admins).
 */
@Service
public class ContactAdminService {

	@Autowired
	private UserService userService;

	public boolean isAdmin(Long userId) {
		return userService.isAdmin(userService.get(userId));
	}
}
