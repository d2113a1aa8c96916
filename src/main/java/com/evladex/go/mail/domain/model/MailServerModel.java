package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mail server the system uses: its host, SMTP and IMAP ports, and its admin side's address.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailServerModel {

	private String host;
	private int smtpPort;
	private int imapPort;
	private String adminUrl;
}
