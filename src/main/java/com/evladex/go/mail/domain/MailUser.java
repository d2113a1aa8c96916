package com.evladex.go.mail.domain;

import com.evladex.go.core.domain.User;

/**
 * A user's account on the mail server: his address (UserMailAccountSyncer keeps it there), his
 * mail group and the state of his account. A site serves one mail domain (its domain and alias
 * domains), numbered by the company's id.
 */
public class MailUser {

	private final User user;

	public MailUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	/** The address, as the mail server keeps it (lower case); the mailbox's sign-in. */
	public String getEmail() {
		return user.getEmail().trim().toLowerCase();
	}

	public Long getMailDomainSeq() {
		return user.getCompanyId();
	}

	/** The mail group of the account (of no name when it is in none), whose features it may use. */
	public MailGroup getMailGroup() {
		return new MailGroup(user.getMailGroup(), user.getCompanyId());
	}

	/** "enabled", "dormant" (a sleeping user) or "disabled" (stopped or deleted). */
	public String getAccountStatusString() {
		return user.isSleeping() ? "dormant" : user.isNotActiveUser() ? "disabled" : "enabled";
	}
}
