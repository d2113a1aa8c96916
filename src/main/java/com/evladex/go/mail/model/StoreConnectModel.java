package com.evladex.go.mail.model;

import com.evladex.go.core.domain.model.SessionUser;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Whose mailbox to open over IMAP (the address signs in), on which mail host, for which client. */
@Getter
@Setter
@NoArgsConstructor
public class StoreConnectModel {

	private String email;
	private String mailHost;
	private String imapArgs;
	private String clientIp;

	/** The mailbox of the address, on the settings' mail host. */
	public StoreConnectModel(String email) {
		this.email = email;
	}

	public StoreConnectModel(SessionUser sessionUser, String clientIp) {
		this.email = sessionUser.getEmail();
		this.mailHost = sessionUser.getMailHost();
		this.imapArgs = sessionUser.getImapArgs();
		this.clientIp = clientIp;
	}
}
