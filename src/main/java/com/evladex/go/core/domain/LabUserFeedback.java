/*
 * Maps one row of go_lab_user_feedbacks; the config and user are referenced by required id
 * columns, without JPA relations.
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
 * A user's like (or not) of a lab feature.
 */
@Entity
@Table(name = "go_lab_user_feedbacks")
@Getter
@Setter
@NoArgsConstructor
public class LabUserFeedback {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "config_id", nullable = false)
	private Long configId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	/**
	 * Defaults to false, so a row saved without setting it records the feature as not liked.
	 */
	private boolean liked;

	/**
	 * Takes the time the object is built, not the time it is saved.
	 */
	private Date createdAt = new Date();
}
