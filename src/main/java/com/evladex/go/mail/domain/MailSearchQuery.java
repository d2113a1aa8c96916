/*
 * JPA entity for go_mail_search_queries: a named saved search belonging to the mailbox address in
 * email, with query text of up to 2000 characters.
 */
package com.evladex.go.mail.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A saved search of a mailbox (by its address). */
@Entity
@Table(name = "go_mail_search_queries")
@Getter
@Setter
public class MailSearchQuery {

	/**
	 * Integer key generated by a database identity column, so it stays null until persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@Column(nullable = false)
	private String email;

	private String name;

	@Column(length = 2000)
	private String query;
}
