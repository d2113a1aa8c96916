/*
 * Maps one user's value for one custom profile field to go_custom_profile_values, linked by plain
 * ids to CustomUserProfileConfig and the user rather than by entity relations.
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
 * A user's value of a field his site defines for profiles.
 */
@Entity
@Table(name = "go_custom_profile_values")
@Getter
@Setter
@NoArgsConstructor
public class CustomUserProfileValue {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "config_id", nullable = false)
	private Long configId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	/**
	 * Held as text whatever the field means, up to 1000 characters.
	 */
	@Column(name = "field_value", length = 1000)
	private String fieldValue;

	private Date createdAt = new Date();
}
