package com.evladex.go.mail.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A rule of a user's mailbox: mail from the address (and with the subject, when one is given) goes to the folder. */
@Entity
@Table(name = "go_mail_filters")
@Getter
@Setter
public class MailFilter {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String fromAddress;

	private String subject;

	private String targetFolder;
}
