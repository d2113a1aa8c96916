package com.evladex.go.mail.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An alias mail account of a company: an address whose mail goes to its members (users and
 * other aliases, see MailAliasMember).
 */
@Entity
@Table(name = "go_mail_aliases")
@Getter
@Setter
@NoArgsConstructor
public class MailAlias {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long companyId;

	/** The part before the @. */
	@Column(nullable = false)
	private String emailId;

	@Column(nullable = false, unique = true)
	private String email;

	private String name;

	private String description;

	private Date createdAt = new Date();
}
