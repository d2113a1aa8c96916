package com.evladex.go.mail.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** An external POP3 account of a user, with the messages (their UIDLs, one a line) fetched from it so far. */
@Entity
@Table(name = "go_mail_pop3_accounts")
@Getter
@Setter
public class WcfPop3 {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String pop3Host;

	private int pop3Port;

	private String pop3Id;

	private String pop3Pw;

	private boolean pop3Ssl;

	private String pop3Folder;

	private boolean leaveOnServer;

	private String email;

	@Lob
	private String uidls;

	private Date lastDownload;

	private int downloadCount;

	private String status;
}
