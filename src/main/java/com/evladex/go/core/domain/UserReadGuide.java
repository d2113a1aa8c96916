/*
 * Maps a user's read guide to a row of go_user_read_guides, one row per user and guide key. The
 * database's identity column supplies the id on insert, so new objects leave it null.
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
 * A guide (tip page) a user has read, known by its key.
 */
@Entity
@Table(name = "go_user_read_guides")
@Getter
@Setter
@NoArgsConstructor
public class UserReadGuide {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(name = "guide_key", nullable = false)
	private String guideKey;

	/**
	 * Defaults to the moment the object is built, so a new row needs no timestamp set by hand.
	 */
	private Date createdAt = new Date();

	/**
	 * Fills both non-null columns; the id stays null until the entity is saved.
	 */
	public UserReadGuide(Long userId, String guideKey) {
		this.userId = userId;
		this.guideKey = guideKey;
	}
}
