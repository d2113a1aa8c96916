package com.evladex.go.mail.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

/** A read receipt asked for: the message (in the sender's Sent) to one recipient, the token of its receipt image, and when and from where it was read. */
@Entity
@Table(name = "go_mail_receipts")
@Getter
@Setter
public class MailMdn {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@JsonIgnore
	private Long userId;

	private String messageId;

	private String subject;

	private Date sentAt;

	private String address;

	@JsonIgnore
	private String token;

	private Date readAt;

	private String readIp;
}
