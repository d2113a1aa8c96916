package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where the mail server answers, as the mail pages use it.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailConfigModel {

	private String mailHost;
	private int smtpPort;
	private int imapPort;
	/** Largest attachment of a mail, in MB. */
	private int attachMaxSize;
}
