package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** An external POP3 account (the address it sends from; its mail is fetched into pop3Folder, left on its server when leaveOnServer). */
@Getter
@Setter
public class WcfPop3Model {

	private String pop3Host;
	private int pop3Port;
	private String pop3Id;
	private boolean pop3Ssl;
	private String pop3Folder;
	private boolean leaveOnServer;
	private String email;
}
