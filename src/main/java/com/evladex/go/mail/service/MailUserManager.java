package com.evladex.go.mail.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.mail.exception.MailUserException;

/** What a user's mail account may do. */
@Service
public class MailUserManager {

	@Autowired
	private MailGroupConfigManager mailGroupConfigManager;

	@Autowired
	private UserService userService;

	/** The mail account of the address; MailUserException when no user has it. */
	public MailUser getByEmail(String email) {
		User user = email == null ? null : userService.getByEmail(email.trim().toLowerCase());
		if (user == null || user.getMailUser() == null) {
			throw new MailUserException("no mail account " + email);
		}
		return user.getMailUser();
	}

	/** Whether the account may forward its mail to another address (the company's ETC setting "mail_forwarding"). */
	public boolean useForwardingAddress(MailUser mailUser) {
		return mailGroupConfigManager.use(mailUser.getMailGroup(), "forwarding", true);
	}
}
