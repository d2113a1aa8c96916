package com.evladex.go.mail.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** An address a user sent mail to, with the last time. */
@Entity
@Table(name = "go_mail_last_recipients")
@Getter
@Setter
public class WcfLastRcpt {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String address;

	private Date sentAt;
}
