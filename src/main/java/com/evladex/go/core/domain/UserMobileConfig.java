/*
 * Maps one row of go_user_mobile_configs; the unique userId allows one settings row per user.
 */
package com.evladex.go.core.domain;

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
 * A user's settings of the mobile web pages.
 */
@Entity
@Table(name = "go_user_mobile_configs")
@Getter
@Setter
@NoArgsConstructor
public class UserMobileConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique, so saving a second config for the same user fails and the existing row has to be
	 * updated instead.
	 */
	@Column(nullable = false, unique = true)
	private Long userId;

	/** "small", "normal" or "large". */
	private String fontSize;
}
