/*
 * JPA entity for go_mail_banners: one banner per row, tied to its company by companyId, with a
 * name, content and link address.
 */
package com.evladex.go.mail.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A company's mail banner. */
@Entity
@Table(name = "go_mail_banners")
@Getter
@Setter
public class MailBanner {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	@Lob
	private String content;

	private String linkUrl;
}
