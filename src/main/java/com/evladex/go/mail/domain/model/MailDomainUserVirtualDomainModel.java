package com.evladex.go.mail.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A domain a user's address of a site may be at: the site's own domain, or an alias domain of it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MailDomainUserVirtualDomainModel {

	private String domain;

	/** The site's own domain (a user's account is there). */
	private boolean defaultDomain;
}
