package com.evladex.go.core.domain;

import com.evladex.go.mail.domain.MailAdmin;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A user seen as an admin: the site admin record and the mail admin settings, either may be null.
 */
@Getter
@AllArgsConstructor
public class AdminUser {

	private final User user;

	private final DomainAdmin domainAdmin;

	private final MailAdmin mailAdmin;
}
