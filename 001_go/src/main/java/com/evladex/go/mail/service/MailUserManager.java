package com.evladex.go.mail.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.mail.domain.MailUser;

/** What a user's mail account may do. */
@Service
public class MailUserManager {

	@Autowired
	private MailGroupConfigManager mailGroupConfigManager;

	/** Whether the account may forward its mail to another address (the company's ETC setting "mail_forwarding"). */
	public boolean useForwardingAddress(MailUser mailUser) {
		return mailGroupConfigManager.use(mailUser.getMailGroup(), "forwarding", true);
	}
}
