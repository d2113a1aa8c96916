/*
 * Maps one clipboard entry of a user to go_clipboards, with the content held as text and labelled
 * by contentType.
 */
package com.evladex.go.core.domain;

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
 * Something a user kept on his clipboard to paste elsewhere.
 */
@Entity
@Table(name = "go_clipboards")
@Getter
@Setter
@NoArgsConstructor
public class Clipboard {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String contentType;

	/**
	 * The column holds at most 4000 characters.
	 */
	@Column(length = 4000)
	private String content;

	/**
	 * Set when the object is built, not when it is saved.
	 */
	private Date createdAt = new Date();
}
