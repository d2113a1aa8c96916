package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where a host keeps the search index of a mail domain.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainIndexfsModel {

	private String mailDomain;
	private String path;

	public MailDomainIndexfsModel(String mailDomain, String path) {
		this.mailDomain = mailDomain;
		this.path = path;
	}
}
