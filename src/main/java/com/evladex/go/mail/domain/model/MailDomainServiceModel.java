package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where a site's mail is served: its mail domain and the mail server's host and ports.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainServiceModel {

	private Long companyId;

	private String domainName;

	private String mailHost;

	private int smtpPort;

	private int imapPort;
}
