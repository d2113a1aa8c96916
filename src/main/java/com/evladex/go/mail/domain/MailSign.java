package com.evladex.go.mail.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A signature of a user (HTML); one of them may be his default. */
@Entity
@Table(name = "go_mail_signs")
@Getter
@Setter
public class MailSign {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String name;

	@Lob
	private String content;

	private boolean defaultSign;
}
