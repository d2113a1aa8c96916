/*
 * JPA entity for go_mail_bookmarks: each row is one bookmark owned by userId, described by a type,
 * name and value.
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

/** A bookmark of a user's mailbox, in his order (rowNum). */
@Entity
@Table(name = "go_mail_bookmarks")
@Getter
@Setter
public class MailBookmark {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String bookmarkType;

	private String bookmarkName;

	private String bookmarkValue;

	/**
	 * Mapped to the column row_num by name; as a primitive int it reads 0 when unset, never null.
	 */
	@Column(name = "row_num")
	private int rowNum;
}
