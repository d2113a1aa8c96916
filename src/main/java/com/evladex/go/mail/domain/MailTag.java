package com.evladex.go.mail.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A tag of a mailbox (by its address); a tagged message carries the IMAP keyword "$tag" and the id. */
@Entity
@Table(name = "go_mail_tags")
@Getter
@Setter
public class MailTag {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@Column(nullable = false)
	private String email;

	private String name;

	private String color;
}
