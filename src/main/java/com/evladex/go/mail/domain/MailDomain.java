/*
 * JPA entity for go_mail_domains: a served domain with its alias domains, stored as one
 * comma-joined string and read or written as a list through the two list accessors.
 */
package com.evladex.go.mail.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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
 * A mail domain the system serves, with its alias (virtual) domains; the mail server's admin side
 * is kept in step with these.
 */
@Entity
@Table(name = "go_mail_domains")
@Getter
@Setter
@NoArgsConstructor
public class MailDomain {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique and non-null, so no two rows share a domain name.
	 */
	@Column(nullable = false, unique = true)
	private String mailDomain;

	/** Alias domains, comma separated. */
	@Column(length = 2000)
	private String virtualDomains;

	private String description;

	private Date createdAt = new Date();

	private Date updatedAt;

	public List<String> getVirtualDomainList() {
		// Null or blank text gives an empty list; otherwise pieces are trimmed and empty ones
		// dropped, so "a.com, ,b.com" gives [a.com, b.com].
		return virtualDomains == null || virtualDomains.trim().isEmpty() ? new ArrayList<>()
				: Arrays.stream(virtualDomains.split(",")).map(String::trim).filter(value -> !value.isEmpty()).collect(Collectors.toList());
	}

	public void setVirtualDomainList(List<String> domains) {
		// A null list stores null; otherwise entries are trimmed, lowercased, blanks dropped and
		// duplicates removed, so [" A.com", "a.com"] stores "a.com".
		this.virtualDomains = domains == null ? null : domains.stream().map(value -> value.trim().toLowerCase())
				.filter(value -> !value.isEmpty()).distinct().collect(Collectors.joining(","));
	}
}
